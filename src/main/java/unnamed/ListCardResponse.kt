package unnamed

/** The server's answer to the saved cards (/api/v3/get_list_card). */
class ListCardResponse
