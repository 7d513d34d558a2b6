package unnamed;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * A stop's package as the order form shows it: the package fields the user filled in (each a map
 * of fieldKey and fieldValue), whether the goods are paid in cash on delivery, and the item value
 * to collect.
 */
public final class DeliveryPackage {

    private DeliveryPackage() {
    }

    /** The filled-in package fields of one stop. */
    public static final class MenuData {
        private ArrayList<HashMap<String, Object>> selectedItems;

        public ArrayList<HashMap<String, Object>> getSelectedItems() {
            return selectedItems;
        }

        public void setSelectedItems(ArrayList<HashMap<String, Object>> selectedItems) {
            this.selectedItems = selectedItems;
        }

        Object valueOf(String fieldKey) {
            if (selectedItems == null) {
                return null;
            }
            for (HashMap<String, Object> item : selectedItems) {
                if (fieldKey.equals(item.get("fieldKey"))) {
                    return item.get("fieldValue");
                }
            }
            return null;
        }
    }

    /** A stop's package details read from its fields. */
    public static final class Detail {
        private MenuData menuData;

        public MenuData getMenuData() {
            return menuData;
        }

        public void setMenuData(MenuData menuData) {
            this.menuData = menuData;
        }

        /** The "cashOnDelivery" field is ticked. */
        public boolean isCOD() {
            Object value = menuData == null ? null : menuData.valueOf("cashOnDelivery");
            return Boolean.TRUE.equals(value) || "true".equals(value);
        }

        /** The item value ("itemValue" field) to collect on delivery. */
        public String getAmountCOD() {
            return itemValue();
        }

        /** The item value ("itemValue" field) to collect on pickup. */
        public String getAmountCOP() {
            return itemValue();
        }

        private String itemValue() {
            Object value = menuData == null ? null : menuData.valueOf("itemValue");
            return value == null ? "" : value.toString();
        }
    }
}
