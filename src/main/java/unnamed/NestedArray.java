/*
 * Builds a multi-dimensional array as a tree of NestedArray nodes, one level per dimension, and
 * stores values at the one-dimensional leaves.
 */
package unnamed;

public final class NestedArray {

    private byte dimensions = 0;
    private Object[] elements;

    public NestedArray(int[] dims) {
        this.allocate(dims);
    }

    /**
     * For dims {2,3}, this creates two child nodes, each holding an array of 3. The dimension
     * count is kept as a byte.
     */
    private void allocate(int[] dims) {
        this.dimensions = (byte) dims.length;
        int size = dims[0];
        if (this.dimensions > 1) {
            int[] subDims = new int[this.dimensions - 1];
            System.arraycopy(dims, 1, subDims, 0, this.dimensions - 1);
            this.elements = new Object[size];
            for (int i = 0; i < this.elements.length; ++i) {
                this.elements[i] = new NestedArray(subDims);
            }
        } else {
            this.elements = new Object[size];
        }
    }

    /**
     * Follows one index per level and writes at the first one-dimensional node. With dims {2,3},
     * indices {1,2} set slot 2 of child 1. Indices beyond the depth write the value again at those
     * positions in the same leaf, and fewer indices than dimensions write nothing.
     */
    public final void set(int[] indices, Object value) {
        NestedArray current = this;
        for (int i = 0; i < indices.length; ++i) {
            if (current.dimensions == 1) {
                current.elements[indices[i]] = value;
            } else {
                current = (NestedArray) current.elements[indices[i]];
            }
        }
    }

    public final String toString() {
        return new StringBuffer().append("Array[").append(this.elements.length).append("]").toString();
    }
}
