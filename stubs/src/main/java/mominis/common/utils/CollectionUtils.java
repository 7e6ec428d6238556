// Stand-in for the maker's collection helpers: only the predicate type the filters implement.
package mominis.common.utils;

public final class CollectionUtils {

    public interface Predicate<T> {
        boolean accept(T t);
    }

    private CollectionUtils() {
    }
}
