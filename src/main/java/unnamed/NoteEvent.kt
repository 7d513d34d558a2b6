package unnamed

import java.io.Serializable

/** The answer to "editNoteBooking"; posted with the saved note so the booking screens show it. */
class NoteEvent : Serializable {
    var returnCode: Int = 0
    var note: String? = null
}
