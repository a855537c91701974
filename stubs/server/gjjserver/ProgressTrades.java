// Stand-in for the fund centre's server: the transaction codes of J13-J14: loan progress and schedule, withdrawal progress.
package gjjserver;

final class ProgressTrades {

    private ProgressTrades() {
    }

    static void register(Trades t) {
    }
}
