// Stand-in for the fund centre's server: the transaction codes of J8-J9: personal centre and real-name certification.
package gjjserver;

final class PersonalTrades {

    private PersonalTrades() {
    }

    static void register(Trades t) {
    }
}
