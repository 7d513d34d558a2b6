package unnamed

// The remote calls name some answers differently from the repository and the screens that read
// them; these are the same classes.
typealias BannerAd = Banner
typealias BookETAResponse = BookEtaResponse
typealias ListCardResponse = ApiResponse
typealias RedeemResponse = PromoResponse
typealias TravellerInfo = CorporateInfoResult
typealias RatingResponse = BookEvent
typealias FlightInfo = FlightResult.Flight
typealias Book = Booking
