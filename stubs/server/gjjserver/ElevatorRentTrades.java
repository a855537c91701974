// Stand-in for the fund centre's server: the transaction codes of J20-J21: lift and housing-reconstruction withdrawals; the rent-payment agreement.
package gjjserver;

final class ElevatorRentTrades {

    private ElevatorRentTrades() {
    }

    static void register(Trades t) {
    }
}
