/*
 * A native struct layout. It computes each member's offset and the total size from member
 * alignments capped by a packing value. Buffer binding, reads, writes, pushes and pops are then
 * applied to every member at base position plus that member's offset. Length and offsets are
 * recomputed whenever members are set through init or appended through addMembers, so members must
 * be present before any I/O. Cloning deep-copies the members and keeps the packing value.
 */
package com.jniwrapper;

public class Structure extends Parameter {
    private Parameter[] members;
    private int structureLength;
    /**
     * The largest member alignment capped at defaultAlignment; computeLength resets it to zero and
     * then rebuilds it.
     */
    private int alignmentRequirement = 1;
    /**
     * Holds one entry per member, filled by computeLength; it stays unset while the member array
     * is empty.
     */
    private int[] memberOffsets;
    /**
     * The packing cap; init replaces this initial value.
     */
    private short defaultAlignment = 1; //byte alignment

    /**
     * Subclasses that use this constructor must call init or addMembers, because members stays
     * null until then.
     */
    protected Structure() {
        super(NullBuffer.getInstance(), 0);
    }

    public Structure(Parameter[] members) {
        this();
        init(members);
    }

    public Structure(Parameter[] members, short defaultAlignment) {
        this();
        init(members, defaultAlignment);
    }

    private Structure(Structure template) {
        this();
        // Each member is cloned, so the copy never shares Parameter objects with the template.
        Parameter[] clonedPrms = new Parameter[template.members.length];
        for (int i = 0; i < clonedPrms.length; i++) {
            Parameter prm = template.members[i];
            clonedPrms[i] = (Parameter)prm.clone();
        }
        init(clonedPrms, template.defaultAlignment);
    }

    protected void init(Parameter[] members, short defaultAlignment) {
        this.members = members;
        this.defaultAlignment = defaultAlignment;
        computeLength();
    }

    protected void init(Parameter[] members) {
        init(members, PlatformContext.getDefaultStructureAlignment());
    }

    /**
     * On the first call the given array itself is adopted; later calls build a new, larger array
     * with the old members first.
     */
    protected void addMembers(Parameter[] additionalMembers) {
        if (members == null) {
            members = additionalMembers;
        } else {
            Parameter[] newMembers = new Parameter[members.length + additionalMembers.length];
            System.arraycopy(members, 0, newMembers, 0, members.length);
            System.arraycopy(additionalMembers, 0, newMembers, members.length, additionalMembers.length);
            members = newMembers;
        }
        computeLength();
    }

    public int getAlignmentRequirement() {
        return alignmentRequirement;
    }

    /**
     * Example: an int (length 4, alignment 4) and a byte (length 1, alignment 1) with packing 8
     * give alignment min(8,4)=4, offsets 0 and 4, raw length 5, rounded up to 8.
     */
    protected void computeLength() {
        alignmentRequirement = 0;
        structureLength = 0;

        int length = members.length;
        // An empty structure ends with length 0 and alignment requirement 0, and memberOffsets
        // keeps its previous contents.
        if (length == 0) {
            return;
        }

        for (int i = 0; i < length; i++) {
            int alignment = members[i].getAlignmentRequirement();
            alignmentRequirement = Math.max(alignmentRequirement, alignment);
        }

        // The packing cap applies here; with packing 1 the example above gives offsets 0 and 4 and
        // a total length of 5.
        alignmentRequirement = Math.min(defaultAlignment, alignmentRequirement);

        memberOffsets = new int[length];
        for (int i = 0; i < length; i++) {
            int alignment = Math.min(members[i].getAlignmentRequirement(), alignmentRequirement);
            memberOffsets[i] = alignUp(structureLength, alignment);
            structureLength = memberOffsets[i] + members[i].getLength();
        }

        // Rounding the tail lets arrays of this struct keep every element aligned.
        structureLength = alignUp(structureLength, alignmentRequirement);
    }

    /**
     * Rounds up to a multiple of align, which must be positive. Example: alignUp(5, 4) gives 8/4*4
     * = 8.
     */
    private static int alignUp(int value, int align) {
        return (value + align - 1) / align * align;
    }

    long getCallFlags() {
        return 2;
    }

    public int getLength() {
        return structureLength;
    }

    public Object clone() {
        return new Structure(this);
    }

    public String getDebugInfo() {
        int length = members.length;
        int padWidth = 25;
        StringBuffer sb = new StringBuffer(
                getClass().getName() + " value: \\\n" +
                "    Default alignment: " + String.valueOf(defaultAlignment) + " \\\n" +
                "    Alignment requirement: " + String.valueOf(alignmentRequirement) + " \\\n" +
                "    Structure length: " + Integer.toString(structureLength) + " \\\n" +
                "    Structure member count: " + Integer.toString(length) + " \\\n" +
                "    Structure members: \\\n{\n");
        // Each member is rendered through its own toString and indented 25 columns inside the
        // braces.
        for (int i = 0; i < length; i++) {
            String deepInfo = members[i].toString();
            String inedentedString = indent(deepInfo, padWidth);
            sb.append(inedentedString);
            sb.append("\n");
        }
        sb.append("}\n");
        return sb.toString();
    }

    public Parameter[] getMembers() {
        return members;
    }

    public Parameter getMember(int i) {
        return members[i];
    }

    int getMemberOffset(int i) {
        return memberOffsets[i];
    }

    /**
     * Binding each member at base plus its offset makes the members views of this structure's
     * bytes.
     */
    protected void setDataBuffer(DataBuffer buffer, int position) {
        super.setDataBuffer(buffer, position);
        for (int i = 0; i < members.length; i++) {
            members[i].setDataBuffer(buffer, position + memberOffsets[i]);
        }
    }

    protected void acceptIOPerformer(IOPerformer iop, DataBuffer buff, int position, boolean direct, boolean readPerformed) {
        for (int i = 0; i < members.length; i++) {
            members[i].acceptIOPerformer(iop, buff, position + memberOffsets[i], direct, readPerformed);
        }
    }

    public void write(DataBuffer buffer, int position, boolean readPerformed) throws MemoryAccessViolationException {
        for (int i = 0; i < members.length; i++) {
            members[i].write(buffer, position + memberOffsets[i], readPerformed);
        }
    }

    public void read(DataBuffer buffer, int position, boolean readPerformed) throws MemoryAccessViolationException {
        for (int i = 0; i < members.length; i++) {
            members[i].read(buffer, position + memberOffsets[i], readPerformed);
        }
    }

    /**
     * Push and pop reuse each member's write and read rather than its push and pop, so members are
     * marshalled in their in-memory form at their offsets.
     */
    public void push(DataBuffer buffer, int position, boolean readPerformed) throws MemoryAccessViolationException {
        for (int i = 0; i < members.length; i++) {
            members[i].write(buffer, position + memberOffsets[i], readPerformed);
        }
    }

    public void pop(DataBuffer buffer, int position, boolean readPerformed) throws MemoryAccessViolationException {
        for (int i = 0; i < members.length; i++) {
            members[i].read(buffer, position + memberOffsets[i], readPerformed);
        }
    }

    /**
     * Both objects must be of exactly the same class and have equal members in order; offsets and
     * alignment are not compared directly.
     */
    public boolean equals( Object rhs) {
        if (rhs instanceof Structure &&
            this.getClass().equals(rhs.getClass())) {

            if (members.length != ((Structure)rhs).members.length) {
                return false;
            }
            for (int i = 0; i < members.length; i++) {
                if (!members[i].equals(((Structure)rhs).getMember(i))) {
                    return false;
                }
            }

            return true;
        }

        return super.equals(rhs);
    }
}
