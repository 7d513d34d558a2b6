package unnamed;

import com.mivitra.lib.ui.seekbar.RangeSeekBar;

/** What a RangeSeekBar tells while its thumb moves. */
public interface RangeChangeListener {
    void onRangeChanged(RangeSeekBar view, float leftValue, float rightValue, boolean isFromUser);

    void onStartTrackingTouch(RangeSeekBar view, boolean isLeft);

    void onStopTrackingTouch(RangeSeekBar view, boolean isLeft);
}
