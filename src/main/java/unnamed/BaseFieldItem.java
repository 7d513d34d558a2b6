package unnamed;

import android.view.View;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import kotlin.jvm.functions.Function1;

/**
 * A row of the package info form built for one FieldItem: it holds the row's value, makes its view
 * and reports clicks and edits to the callback.
 */
public abstract class BaseFieldItem {
    private final FieldItem item;
    private Object value;
    private Function1<Pair<CounterAction, Object>, Boolean> callback;

    public BaseFieldItem(FieldItem item) {
        this.item = item;
        this.value = item.getFieldValue();
    }

    public abstract View getView();

    public final FieldItem getItem() {
        return this.item;
    }

    public final Object getValue() {
        return this.value;
    }

    public final void setValue(Object value) {
        this.value = value;
    }

    public final Function1<Pair<CounterAction, Object>, Boolean> getCallback() {
        return this.callback;
    }

    public final void setCallback(Function1<Pair<CounterAction, Object>, Boolean> callback) {
        this.callback = callback;
    }

    /** Takes the value saved for this field (same fieldKey) from an earlier save, if any. */
    public void bind(ArrayList<HashMap<String, Object>> packageInfo, FieldItem fieldItem) {
        if (packageInfo == null || fieldItem.getRules() == null) {
            return;
        }
        for (HashMap<String, Object> saved : packageInfo) {
            Object rules = saved.get("rules");
            if (rules instanceof Map && fieldItem.getRules().getFieldKey() != null
                    && fieldItem.getRules().getFieldKey().equals(((Map<?, ?>) rules).get("fieldKey"))) {
                this.value = saved.get("fieldValue");
                Object selected = saved.get("isSelected");
                if (selected instanceof Boolean) {
                    fieldItem.setSelected((Boolean) selected);
                }
            }
        }
    }

    public boolean hasValue() {
        return this.value != null;
    }

    /** A required field needs a value; any other field is valid. */
    public boolean isValid() {
        return !Boolean.TRUE.equals(this.item.isRequired()) || hasValue();
    }

    /** The field as it is sent with the order: the item itself with the row's value. */
    public HashMap<String, Object> toMap() {
        HashMap<String, Object> map = AppUtilsKt.toHashMapGson(this.item);
        map.put("fieldValue", this.value);
        return map;
    }

    public final HashMap<String, Object> getValues() {
        return toMap();
    }
}
