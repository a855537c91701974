// Stand-in for the fund centre's server: the transaction codes of J17-J18: withdrawals for buying a house and for repaying loans.
package gjjserver;

final class PurchaseDrawTrades {

    private PurchaseDrawTrades() {
    }

    static void register(Trades t) {
    }
}
