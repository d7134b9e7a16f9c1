package de.zalriza.android.tr064.model;

/**
 * Contains helper methods to validate port values.
 */
public class PortValidator {

    /**
     * Checks if the given portNumber is within the range between 0 and 65535.
     *
     * @param portNumber The number of the port.
     * @param argumentName Name of the argument to which the port is passed.
     */
    public static void checkPort(int portNumber, String argumentName) {
        // Both bounds are inclusive: 0 and 65535 pass, and only values outside that range throw.
        if (portNumber < 0) {
            throw new IllegalArgumentException("Argument " + argumentName + " must not be less than 0.");
        }

        if (portNumber > 65535) {
            throw new IllegalArgumentException("Argument " + argumentName + " must not be more than 65535.");
        }
    }

}
