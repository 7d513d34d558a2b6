package unnamed

/** The server's answer to whether a company takes travellers (/api/v3/corporate/check_company_available): the company. */
class CorporateAvailableResponse {
    var response: CompanyResponse? = null
}
