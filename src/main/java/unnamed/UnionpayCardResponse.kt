package unnamed

/** The server's answer to a UnionPay card check (/api/checkUnionpayCard). */
class UnionpayCardResponse
