// Stand-in for the fund centre's server: the transaction codes of J10-J12: fund account, account details, loan information.
package gjjserver;

final class AccountTrades {

    private AccountTrades() {
    }

    static void register(Trades t) {
    }
}
