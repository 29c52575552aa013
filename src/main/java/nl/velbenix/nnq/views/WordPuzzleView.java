/*
 * setContent builds the puzzle as two groups of button rows, slots above tiles, with each group
 * wrapped into rows of at most eight cells. Two parallel lists hold the state: mSlots are the
 * answer buttons, and mSlotTiles records which tile fills each slot, so clearing a slot can show
 * that tile again. placeTile fills the first free slot. When none remain, it compares the
 * assembled text with the answer, ignoring case, and notifies the Listener. Taps are ignored while
 * the whole view is disabled.
 */
package nl.velbenix.nnq.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * A word puzzle: empty answer slots above a set of letter tiles. Tapping a tile moves its letter
 * into the first empty slot, tapping a filled slot puts the letter back. Once every slot is filled
 * the word is checked; a wrong word is cleared again.
 */
public class WordPuzzleView extends LinearLayout {

    public interface Listener {
        void onWordCorrect();

        void onWordIncorrect();
    }

    /**
     * Also caps each row's weight sum; see addRows.
     */
    private static final int sCellsPerRow = 8;
    private static final Locale sDutch = new Locale("nl", "NL");

    private String mAnswer;
    private Listener mListener;
    private final List<Button> mSlots = new ArrayList<>();
    /** For each slot, the tile whose letter it holds, or null while empty. */
    private final List<Button> mSlotTiles = new ArrayList<>();

    public WordPuzzleView(Context context) {
        super(context);
        setOrientation(VERTICAL);
    }

    public WordPuzzleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    /**
     * Spaces in the answer get no slot; the letters string holds the tiles, one per character.
     */
    public void setContent(String answer, String letters, Listener listener) {
        // Whitespace is removed from both the answer and the letters, so an answer "de kat"
        // becomes "dekat" with five slots.
        mAnswer = answer.replaceAll("\\s", "");
        mListener = listener;
        // Clearing the views and both lists first lets setContent be called again for a new word.
        removeAllViews();
        mSlots.clear();
        mSlotTiles.clear();

        List<Button> tiles = new ArrayList<>();
        for (int i = 0; i < mAnswer.length(); i++) {
            final int index = i;
            Button slot = createCell("");
            slot.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    // This checks the puzzle view's own enabled flag, not the button's, so
                    // disabling the WordPuzzleView freezes every slot and tile.
                    if (isEnabled()) {
                        clearSlot(index);
                    }
                }
            });
            mSlots.add(slot);
            // Keeps mSlotTiles the same length as mSlots, with null meaning the slot is empty.
            mSlotTiles.add(null);
        }
        for (char letter : letters.replaceAll("\\s", "").toCharArray()) {
            // Tiles show uppercase text, and slots copy that text, so the check against mAnswer in
            // its original case must ignore case.
            final Button tile = createCell(String.valueOf(letter).toUpperCase(sDutch));
            tile.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (isEnabled()) {
                        placeTile(tile);
                    }
                }
            });
            tiles.add(tile);
        }
        addRows(mSlots);
        addRows(tiles);
    }

    /**
     * Fills the slots with the right word.
     */
    public void showAnswer() {
        for (int i = 0; i < mSlots.size(); i++) {
            // mSlots has one entry per character of mAnswer, so charAt(i) stays in range. Only the
            // slot texts are written; mSlotTiles is left as it is.
            mSlots.get(i).setText(String.valueOf(mAnswer.charAt(i)).toUpperCase(sDutch));
        }
    }

    private void placeTile(Button tile) {
        // Picks the first empty slot in order; when every slot is filled the tap does nothing.
        int index = mSlotTiles.indexOf(null);
        if (index < 0) {
            return;
        }
        mSlotTiles.set(index, tile);
        mSlots.get(index).setText(tile.getText());
        // INVISIBLE rather than GONE keeps the tile's space, so the remaining tiles do not shift.
        tile.setVisibility(INVISIBLE);

        // The word is checked only on the tap that fills the last empty slot.
        if (!mSlotTiles.contains(null)) {
            StringBuilder word = new StringBuilder();
            for (Button slot : mSlots) {
                word.append(slot.getText());
            }
            if (word.toString().equalsIgnoreCase(mAnswer)) {
                mListener.onWordCorrect();
            } else {
                // Clearing every slot makes all tiles visible again before the listener hears of
                // the wrong word.
                for (int i = 0; i < mSlots.size(); i++) {
                    clearSlot(i);
                }
                mListener.onWordIncorrect();
            }
        }
    }

    private void clearSlot(int index) {
        Button tile = mSlotTiles.get(index);
        if (tile != null) {
            tile.setVisibility(VISIBLE);
            mSlotTiles.set(index, null);
            mSlots.get(index).setText("");
        }
    }

    private Button createCell(String text) {
        Button cell = new Button(getContext());
        cell.setText(text);
        cell.setMinWidth(0);
        cell.setMinimumWidth(0);
        cell.setPadding(0, 0, 0, 0);
        return cell;
    }

    private void addRows(List<Button> cells) {
        LinearLayout row = null;
        for (int i = 0; i < cells.size(); i++) {
            if (i % sCellsPerRow == 0) {
                row = new LinearLayout(getContext());
                // With 12 cells, the first row has weight sum 8 and its eight cells fill the
                // width. The second row also has weight sum 8 but holds four cells, so they take
                // half the width, centred. With 5 cells, the weight sum is 5 and they fill one
                // row.
                row.setWeightSum(Math.min(sCellsPerRow, cells.size()));
                row.setGravity(Gravity.CENTER_HORIZONTAL);
                addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            }
            row.addView(cells.get(i), new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        }
    }
}
