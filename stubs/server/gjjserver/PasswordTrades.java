// Stand-in for the fund centre's server: the transaction codes of J5-J7: register, retrieve and change a password.
package gjjserver;

final class PasswordTrades {

    private PasswordTrades() {
    }

    static void register(Trades t) {
    }
}
