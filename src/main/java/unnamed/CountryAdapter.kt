package unnamed

import android.content.Context
import android.widget.ArrayAdapter

/** The country suggestions of the card address form, one name a row. */
class CountryAdapter(context: Context) :
    ArrayAdapter<String>(context, android.R.layout.simple_dropdown_item_1line)
