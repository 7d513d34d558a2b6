/*
 * Lets the user add a new emergency contact or edit an existing one: a name, a phone number tied
 * to a country, and an auto-alert switch. The screen has two steps driven by the view model's step
 * value. Step 2 is the contact form and step 1 is a searchable country list, and back from the
 * list returns to the form. View-model LiveData (countries, selected country, step, save and
 * delete results, messages) feeds the observer methods that update the views, while menu, click
 * and text events call back into the view model. The editing flag, set in onViewCreated when the
 * injected contact has an id, decides whether save creates or updates and how country changes are
 * applied.
 */
package unnamed

import android.content.Context
import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.provider.ContactsContract.CommonDataKinds.Phone
import android.provider.ContactsContract.Contacts
import android.text.Editable
import android.text.InputFilter
import android.text.Spanned
import android.text.TextWatcher
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.widget.AdapterView
import android.widget.CompoundButton
import androidx.constraintlayout.widget.ConstraintLayout
import com.gojo.customer.R
import kotlinx.android.synthetic.main.emergency_add_frag.*
import java.util.Locale
import javax.inject.Inject

class EmergencyContactAddFragment @Inject constructor() : BaseFragment<EmergencyAddViewModel>() {

    companion object {

        /**
         * Request codes that tell the contact-picker result apart from the READ_CONTACTS
         * permission result.
         */
        const val REQUEST_CONTACT = 1112
        const val PERMISSION_CONTACT = 1111
    }

    /**
     * Stays null until onCreateOptionsMenu runs, so every visibility change goes through a
     * null-safe call.
     */
    private var saveMenuItem: MenuItem? = null

    private lateinit var countryAdapter: CountryListAdapter
    private lateinit var phoneWatcher: PhoneTextWatcher
    private var selectedCountry: Country? = null
    private var editing = false
    /**
     * Set by a tap in the country list and consumed by onSelectedCountryChanged, so that in edit
     * mode only a user's own pick replaces the form's country.
     */
    private var countrySelectedByUser = false

    @Inject
    lateinit var contact: EmergencyContact

    override fun getLayoutId() = R.layout.emergency_add_frag

    // ========== COUNTRY FILTERING ==========

    // Phone input filter
    private fun filterPhoneInput(country: Country, source: CharSequence, start: Int, end: Int, dest: Spanned, dstart: Int, dend: Int): CharSequence? {
        // Starting from source means the edit is accepted unchanged; only the empty string below
        // rejects it.
        var resultingSource: CharSequence? = source

        // Only apply the length check for the US
        if (country.mCountryISO.equals("US", ignoreCase = true)) {
            val destString = dest.toString()
            // Remove spaces and hyphens for accurate digit length count
            val cleanDestString = destString.replace(" ", "").replace("-", "")
            val strLen = cleanDestString.trim { it <= ' ' }.length

            // With ten or more digits already present, a single-character insertion is blocked.
            // For example, dest "555 123-4567" cleans to "5551234567" (length 10), so an eleventh
            // digit is dropped.
            if (strLen > 9 && end == 1) {
                resultingSource = ""
            }
        }

        // A non-digit character typed after the start keeps the source as it is
        for (i in start until end) {
            val c = source[i]
            if (dstart > 0 && !c.isDigit()) {
                resultingSource = source
                break
            }
        }

        return resultingSource
    }

    // ========== ADD/EDIT CONTACT ==========
    private fun onCountrySelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        // Set before the view-model call so that, when the selected country comes back through
        // onSelectedCountryChanged, an edit-mode form still applies it.
        countrySelectedByUser = true

        // Get selected country
        val country = lvCountry.getItemAtPosition(position) as Country
        selectedCountry = country

        // Update ListView selection
        lvCountry.setSelection(country.mNum)

        viewModel!!.selectCountry(country)

        // Clearing the search text goes through the TextWatcher in setupSearch, which hides the
        // close button and resets the country filter to the empty query.
        search_src_text.setText(null)
        updateSaveButtonState()
    }

    private fun onAlertSwitchChanged(buttonView: CompoundButton?, isChecked: Boolean) {
        updateSaveButtonState()
    }

    // Observers
    private fun onCountriesLoaded(countries: List<Country>?) {
        countries?.let {
            countryAdapter.clear()
            countryAdapter.addAll(it)
            countryAdapter.notifyDataSetChanged()
        }
    }

    private fun onSelectedCountryChanged(country: Country?) {
        // When adding, every non-null country from the view model is applied. When editing, a
        // value is applied only after a user pick, and the flag is then cleared so the next value
        // is ignored until the user picks again.
        if(country != null && !editing) {//select the country only when adding a new one
            this@EmergencyContactAddFragment.selectCountry(country)
        }
        else if(country != null && countrySelectedByUser) {
            this@EmergencyContactAddFragment.selectCountry(country)
            countrySelectedByUser = false
        }
    }

    private fun onStepChanged(step: Int?) {
        // A null step throws here, and values other than 1 and 2 change nothing.
        when(step!!) {
            2 -> { // Add/Edit contact
                setToolbarTitle(getString(R.string.emergency_contacts))
                hideKeyboard()
                setHomeEnabled(true)

                // The slide direction depends on where the user comes from: back from the country
                // list slides in from the end, otherwise the form rises from the bottom.
                if (countryView.visibility == View.VISIBLE) {
                    (cslAddContact as ConstraintLayout).slideInFromEnd()
                } else {
                    (cslAddContact as ConstraintLayout).slideInFromBottom()
                }
                countryView.hide()
                cslAddContact.show()

            }
            1 -> { // Country selection
                // Update toolbar
                setToolbarTitle(getString(R.string.register_select_a_country_region))
                hideKeyboard()
                (countryView as ConstraintLayout).slideInFromStart()
                showKeyboard(search_src_text)
                setHomeEnabled(true)

                // Toggle visibility
                countryView.show()
                cslAddContact.hide()
            }
        }
    }

    /**
     * The parameter is ignored; any emitted value closes the screen and reports RESULT_OK to the
     * calling activity.
     */
    private fun onSaveSuccess(unit: Any?) {
        requireActivity().setResult(Activity.RESULT_OK)
        requireActivity().finish()

    }

    /**
     * msg is a string resource id, resolved here before it is shown.
     */
    private fun onErrorMessage(msg: Int?) {
        msg?.let {
            requireActivity().showSnackbarMessage(getString(msg))
        }

    }

    /**
     * Edit mode takes its country from initialCountry rather than selectedCountry, so the
     * contact's stored country fills the form.
     */
    private fun onCountryChangedWhileEditing(country: Country?) {
        if(editing && country != null) {
            selectCountry(country)
        }
    }

    private fun onDeleteSuccess(unit: Any?) {
        requireActivity().setResult(Activity.RESULT_OK)
        requireActivity().finish()
    }

    private fun onServerUnavailable(unit: Any?) {
        requireActivity().showSnackbarMessage(getString(R.string.error_server_unavailable))
    }

    private fun saveNewContact() {
        // The third argument joins the country code string and the typed text. If the code string
        // is "+1" and the field holds "555 0100", it gives "+1555 0100".
        val contactNumber = PhoneFormat(selectedCountry?.mCountryISO, edtPhoneNumber.text.toString(),
            selectedCountry?.mCountryCodeStr + edtPhoneNumber.text,
            tvCountryCode.text.toString())
        viewModel!!.saveContact(contactNumber, edtContactName.text.toString(), swAlert.isChecked )
    }

    private fun updateContact() {
        val contactNumber = PhoneFormat(selectedCountry?.mCountryISO, edtPhoneNumber.text.toString(),
            selectedCountry?.mCountryCodeStr + edtPhoneNumber.text,
            tvCountryCode.text.toString())
        // Mutates the injected contact in place, keeping its _id, and hands the same object to the
        // view model.
        contact.apply {
            name = edtContactName.text.toString()
            phone = contactNumber
            autoAlert = swAlert.isChecked
        }
        viewModel!!.updateContact(contact)
    }

    override fun onBackPressed(): Boolean {
        // Consumes back only while the country list is visible, swapping the views locally without
        // changing the view model's step. The save button is recomputed because choosing step one
        // hid it.
        return if (countryView.visibility == View.VISIBLE) {

            // Go back to Add/Edit step
            (cslAddContact as ConstraintLayout).slideInFromEnd()
            countryView.hide()
            cslAddContact.show()
            setToolbarTitle(getString(R.string.emergency_contacts))
            updateSaveButtonState()
            true
        } else false
    }

    // ========== PERMISSIONS ==========
    private fun launchContactPicker() {
        val contactPickerIntent = Intent(
            Intent.ACTION_PICK,
            Contacts.CONTENT_URI
        )
        // Asks for phone entries, so the returned URI points at a row from which Phone.NUMBER can
        // be read in onActivityResult.
        contactPickerIntent.type = Phone.CONTENT_TYPE
        startActivityForResult(contactPickerIntent, REQUEST_CONTACT)
    }

    private fun checkContactPermission() {
        // When the permission is missing, the picker opens only from onRequestPermissionsResult
        // after a grant; a denial does nothing.
        if(PermissionUtils.isPermissionMissing(this.requireContext(), Manifest.permission.READ_CONTACTS)) {
            requestPermissions(arrayOf(Manifest.permission.READ_CONTACTS), PERMISSION_CONTACT)
        }
        else {
            launchContactPicker()
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        when(requestCode) {
            PERMISSION_CONTACT -> {
                // An empty grantResults array, as in a cancelled request, counts as not granted.
                if(grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    launchContactPicker()
                }
            }
        }

    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Cancelled picks and other request codes are ignored; the form keeps its current values.
        if (requestCode == REQUEST_CONTACT && resultCode == Activity.RESULT_OK) {
            val contactUri = data?.data ?: return
            val cursor = requireContext().contentResolver.query(contactUri, null, null, null, null)

            cursor?.let {
                if (it.moveToFirst()) {
                    edtContactName.setText(it.getString(it.getColumnIndex(Contacts.DISPLAY_NAME)))
                    val hasPhone = it.getString(it.getColumnIndex(Contacts.HAS_PHONE_NUMBER))
                    // The number is filled only when the row reports a phone. The text change also
                    // reaches the phone watcher and the save-button check.
                    if (hasPhone.toInt() > 0) {
                        edtPhoneNumber.setText(it.getString(it.getColumnIndex(Phone.NUMBER)))
                    }
                }
                it.close()
            }
        }
    }

    private fun updateSaveButtonState() {
        saveMenuItem?.apply {
            // Save shows only when both fields hold something other than whitespace; a name of "
            // " keeps it hidden.
            isVisible = edtPhoneNumber.text!!.trim().isNotEmpty() && edtContactName.text!!.trim().isNotEmpty()
        }
    }

    private fun selectCountry(country: Country) {
        selectedCountry = country
        tvCountryCode?.text = country.mCountryCodeStr
        imvFlag?.setImageResource(country.getResId(requireContext()))
        // phoneWatcher is lateinit and is created in onViewCreated, so this method must not run
        // before then.
        phoneWatcher.setCountryCode(country.mCountryCodeStr)

        // Create a lambda that captures the 'country' variable from this scope
        val newFilter = InputFilter { source, start, end, dest, dstart, dend ->
            filterPhoneInput(country, source, start, end, dest, dstart, dend)
        }
        // Replaces every filter on the field, including any set in the layout, with one that
        // captures this country. The US length rule therefore follows the current selection.
        edtPhoneNumber?.filters = arrayOf(newFilter)

        val rawDigits = edtPhoneNumber.text.toString()
        if (rawDigits.isNotEmpty()) {
            // Setting the same text again runs it through the new filter and the phone watcher
            // with the new country code, and the cursor is then moved to the end.
            edtPhoneNumber.setText(rawDigits)
            edtPhoneNumber.setSelection(edtPhoneNumber.text!!.length)
        }

        // Update ListView selection
        lvCountry?.setSelection(country.mNum)
    }

    private fun setupSearch() {
        search_src_text.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // The close button shows only while there is a query; each keystroke re-filters
                // the country list in the view model.
                search_close_btn.visibility = if (s.isNullOrEmpty()) View.GONE else View.VISIBLE
                viewModel!!.filterCountries(s.toString())
            }

            override fun afterTextChanged(s: Editable?) {}
        })

        search_close_btn.setClickLogger {
            search_src_text.setText(null)
        }

        lvCountry.setOnItemClickListener{parent, view, position, id -> onCountrySelected(parent, view, position, id) }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The view model loads the country list once it has a context.
        viewModel!!.onAttach(context)
    }

    @Suppress("DEPRECATION")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setHasOptionsMenu(true)

        // Setup PhoneTextWatcher
        phoneWatcher = PhoneTextWatcher{updateSaveButtonState()}
        edtContactName.addTextWatcher { updateSaveButtonState() }
        edtPhoneNumber.addTextWatcher { updateSaveButtonState() }
        edtPhoneNumber.addTextChangedListener(phoneWatcher)

        // Setup adapter
        countryAdapter = CountryListAdapter(requireActivity())
        lvCountry.setAdapter(countryAdapter)

        // Setup search
        setupSearch()

        // Setup click listeners
        imvFlag.setClickLogger {
            // Save is hidden while the country list is open, and restored by updateSaveButtonState
            // on back or after a country is picked.
            saveMenuItem?.apply {
                isVisible = false
            }
            viewModel!!.showStepOne()
        }

        tvCountryCode.setClickLogger{
            saveMenuItem?.apply {
                isVisible = false
            }
            viewModel!!.showStepOne()
        }

        tvAddFromContact.setClickLogger { checkContactPermission() }

        tvDeleteContact.setClickLogger {
            // The top ("yes") action deletes by the contact's id. The outcome arrives through
            // deleteResult or deleteError.
            requireActivity().showSnackbarTwoActions(R.string.msg_delete_contact, R.string.no, R.string.yes, listenerTop = { if(::contact.isInitialized) viewModel!!.deleteContact(contact._id) } )
        }

        viewModel?.apply {
            // The fragment itself, not its view, is the lifecycle owner for these observers.
            countries.observe(this@EmergencyContactAddFragment) { onCountriesLoaded(it) }
            selectedCountry.observe(this@EmergencyContactAddFragment) { onSelectedCountryChanged(it) }
            step.observe(this@EmergencyContactAddFragment) { onStepChanged(it) }
            contactSaveResult.observe(this@EmergencyContactAddFragment) { onSaveSuccess(it) }
            messageRes.observe(this@EmergencyContactAddFragment) { onErrorMessage(it) }
            initialCountry.observe(this@EmergencyContactAddFragment) { onCountryChangedWhileEditing(it) }
            deleteResult.observe(this@EmergencyContactAddFragment) { onDeleteSuccess(it) }
            deleteError.observe(this@EmergencyContactAddFragment) { onServerUnavailable(it) }
        }

        // An existing contact (one with an id; adding injects an empty one) switches the screen into
        // edit mode. Observers registered above are only delivered once the fragment is started, so
        // editing is already true when they first run.
        if(::contact.isInitialized && contact._id != null) {
            line.show()
            tvDeleteContact.show()
            editing = true
            contact?.let { contactToEdit ->

                with(contactToEdit) {
                    edtPhoneNumber.setText(phone?.number.toString())
                    edtContactName.setText(name)
                    swAlert.isChecked = autoAlert
                    // Requests the country list with the contact's stored country code
                    // upper-cased, and the matching country then reaches the form through the
                    // observers above.
                    viewModel!!.loadCountries(requireContext(), phone?.country?.uppercase(Locale.getDefault()).toString())
                }
            }
        }
        else {
            line.hide()
            tvDeleteContact.hide()
        }

        // Attached after the edit-mode state is set, so restoring autoAlert above does not fire
        // it.
        swAlert.setOnCheckedChangeListener {buttonView, isChecked -> onAlertSwitchChanged(buttonView, isChecked) }
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {

        inflater.inflate(R.menu.action_save, menu)
        // The save item starts hidden and only appears through updateSaveButtonState.
        saveMenuItem = menu.findItem(R.id.actionSave)
        saveMenuItem?.apply {
            isVisible = false
        }
        super.onCreateOptionsMenu(menu, inflater)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            // The editing flag chooses between creating a new contact and updating the injected
            // one.
            R.id.actionSave -> when(editing) {
                false -> saveNewContact()
                true ->  updateContact()
            }
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
