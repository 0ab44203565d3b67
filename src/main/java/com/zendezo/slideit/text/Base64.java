package com.zendezo.slideit.text;

/**
 * Base64 converter class. 
 */
public class Base64 {

    private Base64() { }  // don't instantiate

    public static byte[] decode(String str, int flags) {
        // getBytes uses the platform default charset, and a null str throws NullPointerException
        // here.
        byte[] input = str.getBytes();
        int length = input.length;

        // Allocate space for the most data the input could represent.
        // (It could contain less if it contains whitespace, etc.)
        Base64Decoder decoder = new Base64Decoder(0, new byte[length * 3/4]);

        // Call the decoder, then wrap the result.
        if (!decoder.process(input, 0, length, true)) {
            // The decoder rejects malformed input as a whole, and no partial output is returned.
            throw new IllegalArgumentException("bad base-64");
        }

        // Whitespace makes the output shorter than the 3/4 estimate. For example, 8 characters
        // reserve 6 bytes, and the array is trimmed when fewer are decoded.
        if (decoder.outputLength == decoder.output.length) {
            return decoder.output;
        } else {
            byte[] temp = new byte[decoder.outputLength];
            System.arraycopy(decoder.output, 0, temp, 0, decoder.outputLength);
            return temp;
        }
    }
}
