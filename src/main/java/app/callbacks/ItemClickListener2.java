/*
 * Reports a clicked item by its list position, along with a name string.
 */
package app.callbacks;

public interface ItemClickListener2 {
    void onItemClick(int position, String name);
}
