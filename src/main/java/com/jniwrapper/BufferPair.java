package com.jniwrapper;

/**
 * This is a special return type for cases where a method needs
 * to return a certain array of byte-arrays and a byte-array.
 */
class BufferPair {
    private byte[][] chunks;
    private byte[] header;

    /**
     * Creates an instance of <code>BufferPair</code>.
     * @param chunks a list of arrays.
     * @param header a header.
     */
    public BufferPair(byte[][] chunks, byte[] header) {
        this.chunks = chunks;
        this.header = header;
    }

    /**
     * Returns the list of arrays.
     * @return the list of arrays.
     */
    public byte[][] getChunks() {
        return chunks;
    }

    /**
     * Returns the header.
     * @return the header.
     */
    public byte[] getHeader() {
        return header;
    }
}
