package unnamed

/**
 * The company found by its id (/api/v3/corporate/check_company_available), kept whole as the
 * server sent it: the register-traveller request sends its fields back.
 */
class CompanyResponse : HashMap<String, Any?>()
