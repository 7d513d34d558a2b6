package unnamed

/** The server's answer to the default top-up values (/api/setting/default_value_topup). */
class DefaultValueResponse
