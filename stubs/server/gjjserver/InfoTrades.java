// Stand-in for the fund centre's server: the transaction codes of J26-J28: convenience services, messages and notices, about us.
package gjjserver;

final class InfoTrades {

    private InfoTrades() {
    }

    static void register(Trades t) {
    }
}
