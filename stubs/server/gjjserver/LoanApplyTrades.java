// Stand-in for the fund centre's server: the transaction codes of J23: loan application and acceptance.
package gjjserver;

final class LoanApplyTrades {

    private LoanApplyTrades() {
    }

    static void register(Trades t) {
    }
}
