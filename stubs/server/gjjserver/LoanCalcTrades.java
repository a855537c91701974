// Stand-in for the fund centre's server: the transaction codes of J24-J25: loan capacity, repayment trial; low-income interest subsidy.
package gjjserver;

final class LoanCalcTrades {

    private LoanCalcTrades() {
    }

    static void register(Trades t) {
    }
}
