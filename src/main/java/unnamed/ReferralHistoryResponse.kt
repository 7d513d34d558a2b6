package unnamed

/** The server's answer to the referral history (/api/v1/report/app-referral-history). */
class ReferralHistoryResponse
