package de.zalriza.android.laborapp.audio;

import java.util.Random;

public class ClientInfoRequestBuilder {
    private CharSequence alphabet = "";
    private int length = 8;
    private Random random = new Random();

    public ClientInfoRequestBuilder setAllowedChars(CharSequence alphabet) {
        this.alphabet = alphabet;
        return this;
    }

    public ClientInfoRequestBuilder setLength(int length) {
        this.length = length;
        return this;
    }

    /**
     * Draws length characters uniformly from the alphabet, with repeats allowed. An empty alphabet
     * always gives an empty string, and a negative length throws here.
     */
    public String build() {
        StringBuilder builder = new StringBuilder(length);
        if (alphabet.length() > 0) {
            for (int i = 0; i < length; i++) {
                char c = alphabet.charAt(random.nextInt(alphabet.length()));
                builder.append(c);
            }
        }
        return builder.toString();
    }
}
