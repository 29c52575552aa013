package nl.obrorex.codex.views.dialogs;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Show a dialog which presents a listView of items to choose from.
 */
public class ItemSelectionDialog
{
    /**
     * Interface to implement in the users callback class.
     *
     * @param <Item> with a class name of your liking.
     */
    public interface SelectionListener<Item>
    {
        void onItemSelected(String selectedItemName, Item item);
    }

    /**
     * Shows the item selection dialog.
     *
     * @param context the context the for which this dialog shows up.
     * @param nameToItemMap a Map with all items to choose from.
     * @param listener {@link nl.obrorex.codex.views.dialogs.ItemSelectionDialog.SelectionListener} implements when an item is clicked.
     * @param <Item> just the name.
     */
    public static <Item> void show(final Context context, final int titleResourceId, final Map<String, Item> nameToItemMap, final SelectionListener<Item> listener)
    {
        // Put names in a collection.
        List<CharSequence> itemNameList = new ArrayList<>(nameToItemMap.size());

        for (Map.Entry<String, Item> entry : nameToItemMap.entrySet())
        {
            String itemName = entry.getKey();
            itemNameList.add(itemName);
        }

        // Step 2: convert the itemName List to an Array & call the selection dialog.
        final CharSequence[] item_names_array = itemNameList.toArray(
                new CharSequence[itemNameList.size()]
        );

        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        builder.setTitle(titleResourceId).setItems(
                item_names_array,
                new DialogInterface.OnClickListener() {
                    /**
                     * Uses the clicked position to look up the selected item.
                     */
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        // The user selected a name, so let's get the item and forward that to whoever implemented.
                        String clickedName = item_names_array[which].toString();
                        // The lookup uses the live map, so an entry removed after showing gives a
                        // null item, and a null value cannot be told apart from a missing one.
                        Item item = nameToItemMap.get(clickedName);

                        // The callback runs on the UI thread once per click, after which the list
                        // dialog closes.
                        listener.onItemSelected(
                                clickedName,
                                item
                        );
                    }
                }
        );

        // Create the AlertDialog object and show it
        AlertDialog alertDialog = builder.create();

        // The context must be able to show windows, normally an Activity.
        alertDialog.show();
    }
}
