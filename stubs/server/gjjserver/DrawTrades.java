// Stand-in for the fund centre's server: the transaction codes of J15-J16: withdrawal menu; leaving or moving from the city, losing work, moving residence out, retiring.
package gjjserver;

final class DrawTrades {

    private DrawTrades() {
    }

    static void register(Trades t) {
    }
}
