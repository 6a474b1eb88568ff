/*
 * Holds one theme content entry: a path string and a long size, set directly or parsed from a
 * split record.
 */
package evrivex.particle.network.videoTheme;

public class ThemeContentMember {
    String MemberPath;
    long MemberSize;

    public ThemeContentMember(String MemberPath, long MemberSize) {
        this.MemberPath = MemberPath;
        this.MemberSize = MemberSize;
    }

    public String getMemberPath() {
        return MemberPath;
    }

    public long getMemberSize() {
        return MemberSize;
    }

    public void setMemberPath(String memberPath) {
        MemberPath = memberPath;
    }

    public void setMemberSize(long memberSize) {
        MemberSize = memberSize;
    }

    /**
     * Index 0 is the path and index 1 a decimal size; a shorter array or a non-numeric size
     * throws.
     */
    public ThemeContentMember(String [] EntryString){
        MemberPath=EntryString[0];
        MemberSize=Long.parseLong(EntryString[1]);
    }
}
