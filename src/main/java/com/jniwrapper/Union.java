package com.jniwrapper;

/**
 * The wrapper for the native union type.
 */
public class Union extends Parameter {
    private Parameter[] members;
    private int unionLength;
    private Parameter activeMember = null;
    private boolean readFlag = false;

    protected Union() {
        super(NullBuffer.getInstance(), 0);
    }

    /**
     * Creates deep copy of union template.
     *
     * @param template union to be cloned
     */
    protected Union(Union template) {
        super(NullBuffer.getInstance(), 0);
        Parameter[] clonedMembers = new Parameter[template.members.length];
        int activeIndex = -1;
        for (int i = 0; i < template.members.length; i++) {
            clonedMembers[i] = (Parameter)template.members[i].clone();
            if (template.activeMember == template.members[i]) {
                activeIndex = i;
            }
        }
        init(clonedMembers);
        if (activeIndex >= 0) {
            setActiveMember(activeIndex);
        }
    }

    /**
     * Constructs union.
     * The union length is the length of its largest member.
     *
     * @param memberList members of union
     */
    public Union(Parameter[] memberList) {
        this();
        init(memberList);
    }

    protected void init(Parameter[] members) {
        this.members = members;
        unionLength = 0;
        for (int i = 0; i < this.members.length; i++) {
            Parameter prm = this.members[i];
            unionLength = Math.max(unionLength, prm.getLength());
        }
        int alignment = getAlignmentRequirement();
        unionLength = (unionLength + alignment - 1) / alignment * alignment;
        DataBufferFactory bufferFactory = DataBufferFactory.getInstance();
        setDataBuffer(bufferFactory.createArrayBuffer(new byte[getLength()]), 0);
    }

    public Parameter[] getMembers() {
        return members;
    }

    protected void setDataBuffer(DataBuffer buffer, int position) {
        super.setDataBuffer(buffer, position);
        if (activeMember != null) {
            activeMember.setDataBuffer(buffer, position);
        }
    }

    /**
     * Invoke <code>setActiveMember(member, false)</code>.
     *
     * @param member to be activated
     */
    public void setActiveMember(Parameter member) {
        setActiveMember(member, false);
    }

    /**
     * Activate the specific member.
     * <p/>
     * All member parameter reference the same place at internal data buffer.
     * Only one of member could be active at time.
     *
     * @param member     to be activated
     * @param updateData whether or not new active member must be updated from underlying data buffer
     */
    public void setActiveMember(Parameter member, boolean updateData) {
        if (activeMember != member) {
            activeMember = member;
            if (activeMember != null) {
                activeMember.setDataBuffer(getDataBuffer(), getDataBufferOffset());
                if (updateData) {
                    activeMember.read(getDataBuffer(), getDataBufferOffset(), this.readFlag);
                }
            }
        }
    }

    /**
     * Invoke <code>setActiveMember(memberIndex, false)</code>.
     *
     * @param activeMemberIndex index in the members list
     * @see #setActiveMember(int, boolean)
     */
    public void setActiveMember(int activeMemberIndex) {
        setActiveMember(activeMemberIndex, false);
    }

    /**
     * Activate a member with specific index in member list.
     *
     * @param activeMemberIndex index in the members list
     * @param updateData        whether of not the active member must be updated from underlying data buffer
     */
    public void setActiveMember(int activeMemberIndex, boolean updateData) {
        if (members == null || members.length == 0) {
            throw new IllegalStateException("Members are not defined, or member array is empty.");
        }
        setActiveMember(members[activeMemberIndex], updateData);
    }

    public Object clone() {
        return new Union(this);
    }

    long getCallFlags() {
        return 2;
    }

    public int getLength() {
        return unionLength;
    }

    /**
     * Reads data from buffer to the currently active member.
     * If no active member is set, then buffer content is stored directly
     * in the backing store buffer.
     *
     * @param buffer       source data buffer
     * @param position     offset in the source data buffer
     * @param readPerformed flag passed on to the active member and kept for later member activation
     * @throws MemoryAccessViolationException <code>MemoryAccessViolationException</code> if access to a memory fails for any reason.
     */
    public void read(DataBuffer buffer, int position, boolean readPerformed) throws MemoryAccessViolationException {
        if (activeMember != null) {
            activeMember.read(buffer, position, readPerformed);
        } else { // store raw data in case a member will be activated later
            getDataBuffer().writeByteArray(getDataBufferOffset(), buffer.readByteArray(position, getLength()));
        }
        this.readFlag = readPerformed;
        readPerformed();
    }

    /**
     * Notifies that read has been performed.
     */
    protected void readPerformed() {
    }

    /**
     * Writes data from currently active member to buffer.
     * If no active member is set, nothing is written.
     *
     * @param buffer      destination data buffer
     * @param position    offset in the destination data buffer
     * @param writeAccess flag passed on to the active member and kept for later member activation
     * @throws MemoryAccessViolationException <code>MemoryAccessViolationException</code> if access to a memory fails for any reason.
     */
    public void write(DataBuffer buffer, int position, boolean writeAccess) throws MemoryAccessViolationException {
        this.readFlag = writeAccess;
        if (activeMember != null) {
            activeMember.write(buffer, position, writeAccess);
        }
    }

    protected void acceptIOPerformer(IOPerformer iop, DataBuffer buff, int position, boolean direct, boolean readPerformed) {
        this.readFlag = readPerformed;
        if (activeMember != null) {
            activeMember.acceptIOPerformer(iop, buff, position, direct, readPerformed);
        } else {
            super.acceptIOPerformer(iop, buff, position, direct, readPerformed);
        }
        if (iop instanceof ReadPerformer) {
            getDataBuffer().writeByteArray(getDataBufferOffset(), buff.readByteArray(position, getLength()));
            readPerformed();
        }
    }

    public int getAlignmentRequirement() {
        int alignment = 1;
        for (int i = 0; i < members.length; i++) {
            alignment = Math.max(alignment, members[i].getAlignmentRequirement());
        }
        return Math.min(alignment, PlatformContext.getDefaultStructureAlignment());
    }

    public String getDebugInfo() {
        return "Union";
    }
}
