// Stand-in for the fund centre's server: the transaction codes of J19: withdrawals on death, building, renovating, disease, and the other hardship cases.
package gjjserver;

final class OtherDrawTrades {

    private OtherDrawTrades() {
    }

    static void register(Trades t) {
    }
}
