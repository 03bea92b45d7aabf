package app.callbacks;

/**
 * Given to the list adapters: onItemClick reports a tapped row's position in the list the caller
 * passed in; onListChanged reports that the adapter itself changed that list.
 */
public interface ItemClickListener {
    void onItemClick(int position);

    void onListChanged();
}
