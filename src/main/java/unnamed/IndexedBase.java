/*
 * Abstract Mapper base that always passes 0 to SizedBase's constructor.
 */
package unnamed;

public abstract class IndexedBase extends SizedBase implements Mapper {
    protected IndexedBase() {
        super(0);
    }
}
