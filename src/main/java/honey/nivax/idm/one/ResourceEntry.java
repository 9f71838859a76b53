/*
 * Pairs a code and a level with a label read once from string resource r at construction, and
 * keeps its owning Main.
 */
package honey.nivax.idm.one;

final class ResourceEntry {
    
    final Main owner;
    
    public String label;
    public int code;
    public int level;

    public ResourceEntry(Main owner, int code, int r, int level) {
        super();
        this.owner = owner;;
        this.label = Util.getString(r);
        this.code = code;
        this.level = level;
    }

}
