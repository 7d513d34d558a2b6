/*
 * Models a saved payment method as a serializable card record and supplies the logic around it.
 * Each card carries an integer type code (CORPORATE, CASH, WALLET and so on) that drives the
 * decisions. The Factory builds preset cards per type and filters card lists by type. It also
 * turns a card into a Booking's payment fields through cardMapping and fillBookingRequest, and
 * picks the label text and icon to display. The static methods on the class forward to the single
 * shared Companion Factory, and equality and hashing use the card's tokens rather than its id,
 * choosing crossToken or localToken by isCrossZone.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;
import android.widget.TextView;

import com.gojo.customer.R;
import com.google.gson.annotations.SerializedName;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

import kotlin.text.StringsKt;

public class PaymentCard2 implements Serializable {
  public static final int ACTION_CANCEL = -1;
  public static final int ACTION_ADD = 0;
  public static final int ACTION_UPDATE = 1;
  public static final int ACTION_DELETE = 2;
  public static final int ACTION_DEFAULT = 3;

  /**
   * Card type codes held in the type field; they key cardMapping and select the branches in
   * fillBookingRequest, bindMethodView, getDisplayName and the filters.
   */
  public static final int CORPORATE = 1;
  public static final int PERSONAL = 0;
  public static final int CASH = 2;

  public static final int DIRECT_BILLING = 3;

  public static final int FLEET_CARD = 4;
  public static final int PRE_PAID = 5;

  public static final int WALLET = 6;

  public static final int TNG_WALLET = 7;
  public static final int VIPPS = 20;
  public static final int EXTERNAL_WALLET = 21;

  public static final int CASH_BY_SENDER = 16;

  public static final int CASH_BY_RECIPIENT = 17;

  /**
   * One shared Factory; the static helpers on the class forward to it.
   */
  public static final Factory Companion = new Factory();

  // card type -> booking payment type
  public static final HashMap<Integer, Integer> cardMapping = new HashMap<>();

  static {
    // Keyed by card type and valued by the payment type that fillBookingRequest writes to the
    // Booking. VIPPS, CASH_BY_SENDER, CASH_BY_RECIPIENT and EXTERNAL_WALLET map to their own
    // codes. A type with no entry yields null, for which fillBookingRequest uses 1. The map is a
    // shared writable static, so a put here or through getCardMapping changes every later lookup.
    cardMapping.put(CORPORATE, 4);
    cardMapping.put(VIPPS, VIPPS);
    cardMapping.put(PERSONAL, 2);
    cardMapping.put(CASH, 1);
    cardMapping.put(TNG_WALLET, 14);
    cardMapping.put(FLEET_CARD, 6);
    cardMapping.put(DIRECT_BILLING, 5);
    cardMapping.put(PRE_PAID, TNG_WALLET);
    cardMapping.put(WALLET, 13);
    cardMapping.put(CASH_BY_SENDER, CASH_BY_SENDER);
    cardMapping.put(CASH_BY_RECIPIENT, CASH_BY_RECIPIENT);
    cardMapping.put(EXTERNAL_WALLET, EXTERNAL_WALLET);

  }

  /**
   * Card type code compared against the constants above; equals and hashCode ignore it.
   */
  public int type;
  /**
   * Read and written by Gson under the JSON name _id; createFromMethod and the GCash, TnG, Razer
   * Pay and MOLPay presets put a gateway or method name here.
   */
  @SerializedName("_id")
  public String id;
  public String cardHolder;
  public String cardMask;
  public String cardType;
  public String logo;
  public String qrcodeImageUrl;
  public String gateway;
  public String localFleetId;
  public String expiredDate;
  public String state;
  public String street;
  public String country;
  public String postalCode;
  public String city;
  public boolean isDefault;
  public int action;
  public String clientId;
  public String chargeCode;

  /**
   * Token that equals and hashCode use when the card is not cross-zone. The cash, direct billing,
   * fleet card, prepaid, PaxWallet, TnGeWallet and Vipps presets set it to a fixed name, and the
   * external wallet preset sets it to the gateway.
   */
  public String localToken;
  /**
   * Token used for equality when isCrossZone is true; a non-empty value alone makes the card
   * cross-zone.
   */
  public String crossToken;
  public String zipCode;
  public String parameter;
  public String privateKeys;
  public boolean isSupportMethod;
  public boolean isCrossZone;
  public String cvv;

  public PaymentCard2(String cardMask) {
    this.cardMask = cardMask;
  }

  public PaymentCard2() {
  }

  // The Factory helpers as calls on the class, the form Kotlin callers use.
  public static ArrayList<PaymentCard2> removeCardsNotOfTypes(boolean skip, ArrayList<PaymentCard2> cards, @NotNull List<Integer> selectedTypes) {
    // Changes the passed list in place and returns it; see Factory.removeCardsNotOfTypes.
    return Companion.removeCardsNotOfTypes(skip, cards, selectedTypes);
  }

  /** The same as removeCardsNotOfTypes. */
  public static ArrayList<PaymentCard2> filterCards(boolean skip, ArrayList<PaymentCard2> cards, @NotNull List<Integer> selectedTypes) {
    return Companion.removeCardsNotOfTypes(skip, cards, selectedTypes);
  }

  /** The default card when it is of one of the types (or skip is set), else null. */
  @Nullable
  public static PaymentCard2 findDefault(boolean skip, @Nullable PaymentCard2 card, @NotNull ArrayList<Integer> selectedTypes) {
    // Same rule as Factory.filterByTypes; a null card comes back as null whatever skip is.
    if (card == null || skip || selectedTypes.contains(card.getType())) {
      return card;
    }
    return null;
  }

  @NotNull
  public static String getDisplayName(@Nullable PaymentCard2 card, @NotNull Context context) {
    return Companion.getDisplayName(card, context);
  }

  public static void bindMethodView(@Nullable PaymentCard2 method, @NotNull TextView tvMethod, boolean brand, @Nullable String logoUrl) {
    Companion.bindMethodView(method, tvMethod, brand, logoUrl);
  }

  public String getQrcodeImageUrl() {
    return qrcodeImageUrl;
  }

  public void setQrcodeImageUrl(String url) {
    this.qrcodeImageUrl = url;
  }

  public int getType() {
    return type;
  }

  public void setType(int type) {
    this.type = type;
  }

  public String getClientId() {
    return clientId;
  }

  public void setClientId(String clientId) {
    this.clientId = clientId;
  }

  public String getChargeCode() {
    return chargeCode;
  }

  public void setChargeCode(String chargeCode) {
    this.chargeCode = chargeCode;
  }

  public String getCrossToken() {
    return crossToken;
  }

  public void setCrossToken(String crossToken) {
    this.crossToken = crossToken;
  }


  public boolean isCrossZone() {

    // A card is cross-zone when the flag is set or crossToken is non-empty. Setting a crossToken
    // therefore switches equals and hashCode to that token even after setCrossZone(false).
    return isCrossZone || !TextUtils.isEmpty(crossToken);
  }

  public void setCrossZone(boolean crossZone) {
    isCrossZone = crossZone;
  }

  public String getCvv() {
    return cvv;
  }

  public void setCvv(String cvv) {
    this.cvv = cvv;
  }

  public String getLocalToken() {
    return localToken;
  }

  public void setLocalToken(String token) {
    this.localToken = token;
  }

  public String getParameter() {
    return parameter;
  }

  public void setParameter(String parameter) {
    this.parameter = parameter;
  }

  public String getPrivateKeys() {
    return privateKeys;
  }

  public void setPrivateKeys(String privateKeys) {
    this.privateKeys = privateKeys;
  }

  public boolean isSupportMethod() {
    return isSupportMethod;
  }

  public void setSupportMethod(boolean supportMethod) {
    isSupportMethod = supportMethod;
  }

  public String getZipCode() {
    return zipCode;
  }

  public void setZipCode(String zipCode) {
    this.zipCode = zipCode;
  }

  public int getAction() {
    return action;
  }

  public void setAction(int action) {
    this.action = action;
  }

  public boolean isDefault() {
    return isDefault;
  }

  public void setDefault(boolean aDefault) {
    isDefault = aDefault;
  }

  public String getId() {
    return id;
  }

  public void setId(String id) {
    this.id = id;
  }

  public String getCardHolder() {
    return cardHolder;
  }

  public void setCardHolder(String cardHolder) {
    this.cardHolder = cardHolder;
  }

  public String getCardMask() {
    return cardMask;
  }

  public void setCardMask(String cardMask) {
    this.cardMask = cardMask;
  }

  public String getCardType() {
    return cardType;
  }

  public void setCardType(String cardType) {
    this.cardType = cardType;
  }

  public String getLogo() {
    return logo;
  }

  public void setLogo(String logo) {
    this.logo = logo;
  }

  public String getGateway() {
    return gateway;
  }

  public void setGateway(String gateway) {
    this.gateway = gateway;
  }

  public String getLocalFleetId() {
    return localFleetId;
  }

  public void setLocalFleetId(String localFleetId) {
    this.localFleetId = localFleetId;
  }

  public String getExpiredDate() {
    return expiredDate;
  }

  public void setExpiredDate(String expiredDate) {
    this.expiredDate = expiredDate;
  }

  public String getStreet() {
    return street;
  }

  public void setStreet(String street) {
    this.street = street;
  }

  public String getCountry() {
    return country;
  }

  public void setCountry(String country) {
    this.country = country;
  }

  public String getState() {
    return state;
  }

  public void setState(String state) {
    this.state = state;
  }

  public String getPostalCode() {
    return postalCode;
  }

  public void setPostalCode(String postalCode) {
    this.postalCode = postalCode;
  }

  /** The card as a booking carries its payment (fillBookingRequest), in the currency given. */
  public Booking toPaymentInfo(String currency) {
    // The booking starts from new Booking(null) and is filled from this card before the currency
    // is applied.
    Booking booking = new Booking(null);
    Companion.fillBookingRequest(this, booking);
    booking.setCurrencyISO(currency);
    return booking;
  }

  /**
   * Whether the card's expiry month ("MM/yy" or "MM/yyyy") has passed; a card without a readable
   * date counts as not expired.
   */
  public boolean isExpireDate() {
    if (expiredDate == null) {
      return false;
    }
    // Exactly one slash is required; a value such as "1/2/3", or one without a slash, gives a part
    // count other than 2 and the card is treated as not expired.
    String[] parts = expiredDate.split("/");
    if (parts.length != 2) {
      return false;
    }
    try {
      int month = Integer.parseInt(parts[0].trim());
      int year = Integer.parseInt(parts[1].trim());
      // A year below 100 is read as 2000 plus that year, so two-digit and four-digit years compare
      // the same way.
      if (year < 100) {
        year += 2000;
      }
      java.util.Calendar now = java.util.Calendar.getInstance();
      int currentYear = now.get(java.util.Calendar.YEAR);
      // Calendar months start at 0, hence the +1 to line up with the 1-based month in the string.
      int currentMonth = now.get(java.util.Calendar.MONTH) + 1;
      // Expired only once the current year and month are past the stated ones, so a card stamped
      // with the current month and year still counts as valid.
      return year < currentYear || (year == currentYear && month < currentMonth);
    } catch (NumberFormatException e) {
      // Non-numeric parts, such as letters or an empty part, also count as not expired.
      return false;
    }
  }

  public String getCity() {
    return city;
  }

  @Override
  public boolean equals(Object obj) {
    // Equality follows this card's cross-zone state: a non-cross-zone card compares localToken, a
    // cross-zone card compares crossToken, and the other card's state is not consulted. Two cards
    // whose compared token is null on both sides are equal, as with presets like createGCash and
    // createTnG that set no tokens.
    if (obj instanceof PaymentCard2) {
      if (!isCrossZone())
        return Objects.equals(this.localToken, ((PaymentCard2) obj).localToken);

      return Objects.equals(this.crossToken, ((PaymentCard2) obj).crossToken);

    }
    return false;
  }

  @Override
  public int hashCode() {
    // Hashes the same token that equals compares, using 0 for a null token, so cards with the same
    // cross-zone state that are equal also hash alike.
    return isCrossZone()?(crossToken != null ? crossToken.hashCode() : 0):(localToken != null ? localToken.hashCode() : 0);
  }

  public void setCity(String city) {
    this.city = city;
  }

  /**
   * Returns the same id as getId.
   */
  public String getGetID() {
    return id;
  }

  /**
   * Stateless helper holding the card factories, filters, booking mapping and view binding;
   * reached through Companion.
   */
  public static final class Factory {

    public Factory() {
    }

    public final PaymentCard2 filterCorporate(boolean skip, @Nullable PaymentCard2 card) {
      // With skip set, or with no card, the card comes back unchanged; otherwise corporate,
      // direct-billing and prepaid cards are dropped by returning null.
      if (card == null || skip) {
        return card;
      } else {

        switch (card.getType()) {
          case CORPORATE:
          case DIRECT_BILLING:
          case PRE_PAID:
            return null;
          default:
            return card;
        }
      }
    }

    public final PaymentCard2 filterByTypes(boolean skip, @Nullable PaymentCard2 card, @NotNull ArrayList<Integer> selectedTypes) {
      if (card == null || skip) {
        return card;
      } else {
        // The card survives only if its type is listed; with skip set it is returned whatever its
        // type.
        return selectedTypes.contains(card.getType()) ? card : null;
      }
    }

    public final ArrayList<PaymentCard2> removeCorporateCards(boolean skip, ArrayList<PaymentCard2> cards) {
      ArrayList<PaymentCard2> tempCards = new ArrayList<>(cards); // copy to avoid concurrent modification
      for (PaymentCard2 card : tempCards) {
        // skip is checked per card, so with skip set the loop runs but removes nothing and the
        // passed list is returned as it was.
        if (!skip) {

          switch (card.getType()) {
            case CORPORATE:
            case DIRECT_BILLING:
            case PRE_PAID:
              // ArrayList.remove goes through equals, so it removes the first element whose
              // compared token matches this card's.
              cards.remove(card);
              break;
          }
        }
      }
      // The passed list itself is changed and returned; the copy only drives the iteration.
      return cards;
    }

    public final ArrayList<PaymentCard2> removeCardsNotOfTypes(boolean skip, ArrayList<PaymentCard2> cards, @NotNull List<Integer> selectedTypes) {

      // Iterates a copy so removals from cards do not disturb the loop. The caller's list is
      // changed in place and returned; for example, types [0, 2] keep personal and cash cards and
      // drop the rest.
      ArrayList<PaymentCard2> tempCards = new ArrayList(cards);
      for (PaymentCard2 card : tempCards) {
        if (!skip) {
          // An empty selectedTypes removes every card unless skip is set.
          if (!selectedTypes.contains(card.getType())) {
            cards.remove(card);
          }

        }
      }

      return cards;
    }


    @NotNull
    public final PaymentCard2 createFromMethod(@NotNull PaymentMethod method) {


      // Builds a WALLET card from a payment method. The gateway fills gateway, id and cardType,
      // and the label fills holder and mask. No token is set, so equality between such cards rests
      // on null tokens.
      PaymentCard2 card = new PaymentCard2();
      card.setType(PaymentCard2.WALLET);
      card.setGateway(method.getGateway());
      card.setId(method.getGateway());

      CharSequence label = method.getLabel();

      // The 1/0 ternary is only an emptiness test: a null or empty label falls back to the
      // gateway, as it does for the mask below.
      card.setCardHolder((label == null || TextUtils.isEmpty(label) ? 1 : 0) != 0 ? method.getGateway() : method.getLabel());

      label = method.getLabel();
      card.setCardMask((label == null || TextUtils.isEmpty(label) ? 1 : 0) != 0 ? method.getGateway() : method.getLabel());
      card.setCardType(method.getGateway());

      card.setLogo(method.getTopupIcon());
      card.setSupportMethod(true);

      return card;
    }

    /**
     * Returns the shared static map itself, so changes made through it affect every later
     * fillBookingRequest.
     */
    public final HashMap<Integer, Integer> getCardMapping() {
      return cardMapping;
    }


    @NotNull
    public final PaymentCard2 createCash() {
      // Fixed cash card; localToken "cash" makes every card built here equal to the others under
      // equals.
      PaymentCard2 card = new PaymentCard2();
      card.setLocalToken("cash");
      card.setGateway("cash");
      card.setCardType("cash");
      card.setType(PaymentCard2.CASH);
      return card;
    }

    @NotNull
    public final PaymentCard2 createDirectBilling(@Nullable String label) {
      // Direct-billing card whose mask carries the given label, which may be null.
      PaymentCard2 card = new PaymentCard2();
      card.setLocalToken("directBilling");
      card.setGateway("directBilling");
      card.setCardType("directBilling");
      card.setType(PaymentCard2.DIRECT_BILLING);
      card.setCardMask(label);
      return card;
    }

    public final PaymentCard2 createExternalWallet(@NotNull PaymentMethod method) {
      PaymentCard2 card = new PaymentCard2();
      // The gateway doubles as localToken, so two external wallets with the same gateway are
      // equal. The holder is the label, or the gateway when the label is empty, and getDisplayName
      // and bindMethodView show it.
      card.setLocalToken(method.getGateway());
      card.setGateway(method.getGateway());
      card.setCardType("externalWallet");
      card.setType(PaymentCard2.EXTERNAL_WALLET);
      card.setLogo(method.getTopupIcon());

      CharSequence label = method.getLabel();

      card.setCardHolder(label == null || TextUtils.isEmpty(label) ? method.getGateway() : method.getLabel());

      return card;
    }

    public final PaymentCard2 createFleetCard() {
      PaymentCard2 card = new PaymentCard2();
      card.setLocalToken("fleetCard");
      card.setGateway("fleetCard");
      card.setCardType("fleetCard");
      card.setType(PaymentCard2.FLEET_CARD);
      return card;
    }

    @NotNull
    public final PaymentCard2 createGCash() {
      // The GCash, TnG and Razer Pay presets are WALLET cards with fixed names and no tokens.
      PaymentCard2 card = new PaymentCard2();
      card.setType(PaymentCard2.WALLET);
      card.setGateway("GCash");
      card.setId("GCash");
      card.setCardHolder("GCash");
      card.setCardMask("GCash");
      card.setCardType("GCash");
      return card;
    }


    /*
     * @return display name of the card's type, or an empty string when unknown
     */
    @NotNull
    public final String getDisplayName(@Nullable PaymentCard2 card, @NotNull Context context) {
      // Lowercases cardType with the default locale so mixed-case names from the presets, such as
      // "TnGeWallet" or "PaxWallet", hit the lowercase cases. A null card or null cardType skips
      // the switch.
      String lowerType;
      String cardType;
      if (card != null) {
        cardType = card.getCardType();
        if (cardType != null) {
          Locale locale = Locale.getDefault();
          lowerType = cardType.toLowerCase(locale);
        } else {
          lowerType = null;
        }
      } else {
        lowerType = null;
      }

      if (lowerType != null) {
        String name;
        switch (lowerType) {
          case "paxwallet":
            name = context.getString(R.string.wallet);
            return name;
          case "prepaid":
            name = context.getString(R.string.corp_prepaid);
            return name;
          case "cash":
            name = context.getString(R.string.cash);
            return name;
          case "vipps":
            name = context.getString(R.string.vipps);
            return name;
          case "directbilling":
            name = context.getString(R.string.direct_invoicing);
            return name;
          case "tngewallet":
            name = context.getString(R.string.tng_paymentmethod);
            return name;
          case "cashbysender":
            name = context.getString(R.string.cash_by_sender);
            return name;
          case "cashbyrecipient":
            name = context.getString(R.string.cash_by_recipient);
            return name;
          case "externalwallet":
            // External wallets show their holder name, falling back to the generic wallet string
            // only when it is null; an empty holder is returned as it is.
            name = card.getCardHolder();
            if (name == null) {
              name = context.getString(R.string.wallet);
            }

            return name;
          case "fleetcard":
            name = context.getString(R.string.fleet_card);
            return name;
        }
      }

      // Cards whose cardType matched no case fall back on the type code. CORPORATE and PERSONAL
      // get their card strings and anything else an empty string; for example, a WALLET card with
      // cardType "GCash" yields "".
      Integer num = card != null ? card.getType() : null;
      if (num != null && num == CORPORATE) {
        String corporateName = context.getString(R.string.corporate_card);
        return corporateName;
      } else return num != null && num == PERSONAL ? context.getString(R.string.personal_card) : "";
    }

    @NotNull
    public final PaymentCard2 createRazerPay() {
      PaymentCard2 card = new PaymentCard2();
      card.setType(PaymentCard2.WALLET);
      card.setGateway("Razer Pay");
      card.setId("razerpay");
      card.setCardHolder("Razer Pay");
      card.setCardMask("Razer Pay");
      card.setCardType("razerpay");
      return card;
    }

    @NotNull
    public final PaymentCard2 createPaxWallet() {
      PaymentCard2 card = new PaymentCard2();
      card.setLocalToken("PaxWallet");
      card.setGateway("PaxWallet");
      card.setCardType("PaxWallet");
      card.setType(PaymentCard2.WALLET);
      return card;
    }

    @NotNull
    public final PaymentCard2 createPrepaid(@Nullable String companyName, double balance) {
      PaymentCard2 card = new PaymentCard2();
      card.setLocalToken("prepaid");
      card.setGateway("prepaid");
      card.setCardType("prepaid");
      card.setType(PaymentCard2.PRE_PAID);
      // The mask holds the text that PriceFormatter.instance.formatCurrency builds from
      // companyName and balance; bindMethodView shows the prepaid string instead of it.
      card.setCardMask(PriceFormatter.instance.formatCurrency(companyName, balance));
      return card;
    }

    @NotNull
    public final PaymentCard2 createTnG() {
      PaymentCard2 card = new PaymentCard2();
      card.setType(PaymentCard2.WALLET);
      card.setGateway("TnG");
      card.setId("TnG");
      card.setCardHolder("TnG");
      card.setCardMask("TnG");
      card.setCardType("TnG");
      return card;
    }

    @NotNull
    public final PaymentCard2 createTnGeWallet() {
      PaymentCard2 card = new PaymentCard2();
      card.setLocalToken("TnGeWallet");
      card.setGateway("TnGeWallet");
      card.setCardType("TnGeWallet");
      card.setType(PaymentCard2.TNG_WALLET);
      return card;
    }

    @NotNull
    public final PaymentCard2 createVipps() {
      PaymentCard2 card = new PaymentCard2();
      card.setLocalToken("Vipps");
      card.setGateway("Vipps");
      card.setCardType("Vipps");
      card.setType(PaymentCard2.VIPPS);
      return card;
    }


    @NotNull
    public final PaymentCard2 createMolPaySupport(@NotNull PaymentMethod method, @NotNull SupportMethod supportMethod) {

      // MOLPay sub-method card: the method supplies the gateway, and the support method supplies
      // the name used as id, holder and mask, plus the logo and parameter.
      PaymentCard2 card = new PaymentCard2();
      card.setType(PaymentCard2.WALLET);
      card.setGateway(method.getGateway());
      card.setId(supportMethod.getName());
      card.setCardHolder(supportMethod.getName());
      card.setCardMask(supportMethod.getName());
      card.setCardType("MOLPay");
      card.setLogo(supportMethod.getLogo());
      card.setParameter(supportMethod.getParameter());
      card.setSupportMethod(true);
      return card;
    }

    public final void fillBookingRequest(@Nullable PaymentCard2 card, @NotNull Booking booking) {
      // A null card or an unmapped type leaves mappedType null and the payment type defaults to 1;
      // for example, WALLET (6) maps to 13.
      Integer mappedType = (Integer) getCardMapping().get(card == null ? null : card.getType());
      int paymentType = mappedType != null ? mappedType : 1;
      booking.setPaymentType(paymentType);
      // A null card gives a null type, which passes every != test below and lands in the innermost
      // branch, which clears the token, gateway and mask fields.
      Integer type = card == null ? null : card.getType();

      // Personal cards copy the client, charge code, both tokens, the card fields and the address
      // fields.
      if (type != null && type == PaymentCard2.PERSONAL) {
        booking.setClientId(card.getClientId());
        booking.setChargeCode(card.getChargeCode());
        booking.setCrossToken(card.getCrossToken());
        booking.setLocalToken(card.getLocalToken());
        booking.setGateway(card.getGateway());
        booking.setCardMask(card.getCardMask());
        booking.setCardType(card.getCardType());
        booking.setCardHolder(card.getCardHolder());
        booking.setStreet(card.getStreet());
        booking.setCity(card.getCity());
        booking.setState(card.getState());
        booking.setZipCode(card.getZipCode());
        booking.setCountry(card.getCountry());
      } else if (type == null || type != PaymentCard2.CORPORATE) {
        if (type == null || type != PaymentCard2.VIPPS) {
          if (type == null || type != PaymentCard2.CASH) {
            if (type == null || type != PaymentCard2.TNG_WALLET) {
              // fleet cards leave the booking's client and charge code untouched
              if (type == null || type != PaymentCard2.FLEET_CARD) {
                if (type == null || type != PaymentCard2.DIRECT_BILLING) {
                  if (type == null || type != PaymentCard2.PRE_PAID) {
                    if (type == null || type != PaymentCard2.WALLET) {
                      if (type == null || type != PaymentCard2.CASH_BY_SENDER) {
                        if (type == null || type != PaymentCard2.CASH_BY_RECIPIENT) {
                          if (type == null || type != PaymentCard2.EXTERNAL_WALLET) {
                            // Unlisted types and a null card clear the token, gateway and mask
                            // fields, while clientId and chargeCode stay as they were.
                            booking.setCrossToken(null);
                            booking.setLocalToken(null);
                            booking.setGateway(null);
                            booking.setCardMask(null);
                          } else {
                            // External wallets pass the gateway, the holder as wallet name and the
                            // logo as icon URL, without client or charge code.
                            booking.setGateway(card.getGateway());
                            booking.setWalletName(card.getCardHolder());
                            booking.setIconUrl(card.getLogo());
                          }
                        } else {
                          // VIPPS, CASH, TNG_WALLET, DIRECT_BILLING, PRE_PAID, WALLET and both
                          // cash-by types copy only clientId and chargeCode, leaving the booking's
                          // tokens as they were.
                          booking.setClientId(card.getClientId());
                          booking.setChargeCode(card.getChargeCode());
                        }
                      } else {
                        booking.setClientId(card.getClientId());
                        booking.setChargeCode(card.getChargeCode());
                      }
                    } else {
                      booking.setClientId(card.getClientId());
                      booking.setChargeCode(card.getChargeCode());
                    }
                  } else {
                    booking.setClientId(card.getClientId());
                    booking.setChargeCode(card.getChargeCode());
                  }
                } else {
                  booking.setClientId(card.getClientId());
                  booking.setChargeCode(card.getChargeCode());
                }
              }
            } else {
              booking.setClientId(card.getClientId());
              booking.setChargeCode(card.getChargeCode());
            }
          } else {
            booking.setClientId(card.getClientId());
            booking.setChargeCode(card.getChargeCode());
          }

        } else {
          booking.setClientId(card.getClientId());
          booking.setChargeCode(card.getChargeCode());
        }
      } else {
        // CORPORATE copies the same full set of fields as PERSONAL.
        booking.setClientId(card.getClientId());
        booking.setChargeCode(card.getChargeCode());
        booking.setCrossToken(card.getCrossToken());
        booking.setLocalToken(card.getLocalToken());
        booking.setGateway(card.getGateway());
        booking.setCardMask(card.getCardMask());
        booking.setCardType(card.getCardType());
        booking.setCardHolder(card.getCardHolder());
        booking.setStreet(card.getStreet());
        booking.setCity(card.getCity());
        booking.setState(card.getState());
        booking.setZipCode(card.getZipCode());
        booking.setCountry(card.getCountry());
      }

    }

    public final void bindMethodView(@Nullable PaymentCard2 method, @NotNull TextView tvMethod, boolean brand, @Nullable String logoUrl) {

      int icon;
      // A null method gives a null type, which falls through every test to the generic payment
      // text with the cash icon.
      Integer type = method == null ? null : method.getType();
      // Cash-by-sender and cash-by-recipient are tested before CASH and get short labels with the
      // cash icon.
      if (type != null && type == CASH_BY_SENDER) {
        tvMethod.setText(R.string.cash_by_sender_short);
        icon = R.drawable.ic_cash;
      } else if (type != null && type == CASH_BY_RECIPIENT) {
        tvMethod.setText(R.string.cash_by_recipient_short);
        icon = R.drawable.ic_cash;
      } else if (type == null || type != CASH) {
        if (type != null && type == VIPPS) {
          tvMethod.setText(R.string.vipps);
          icon = R.drawable.ic_vipps;
        } else {
          // PERSONAL and CORPORATE cards show the masked number and a brand icon chosen from
          // cardType.
          if (type == null || type != PERSONAL && type != CORPORATE) {
            if (type == null || type != DIRECT_BILLING) {
              if (type == null || type != FLEET_CARD) {
                if (type == null || type != PRE_PAID) {
                  if (type == null || type != WALLET) {
                    if (type != null && type == TNG_WALLET) {
                      tvMethod.setText(R.string.tng_ewallet);
                      icon = R.drawable.ic_tng_wallet;
                    } else if (type == null || type != EXTERNAL_WALLET) {
                      tvMethod.setText(R.string.payment);
                      icon = R.drawable.ic_cash;
                    } else {

                      CharSequence cardHolder = method.getCardHolder();

                      // Shows the holder name when it is non-empty, else the generic wallet
                      // string.
                      boolean isCardHolderVisible = !((cardHolder == null || TextUtils.isEmpty(cardHolder) ? 1 : 0) != 0);

                      if (!isCardHolderVisible) {
                        tvMethod.setText(R.string.wallet);
                      } else {
                        tvMethod.setText(cardHolder);
                      }
                      icon = R.drawable.ic_wallet;
                    }
                  } else {
                    tvMethod.setText(R.string.wallet);
                    // brand chooses only between the two wallet icons here, and the brand variant
                    // of the card icon for personal and corporate cards.
                    icon = brand ? R.drawable.ic_wallet_brand : R.drawable.ic_wallet;
                  }
                } else {
                  tvMethod.setText(R.string.corp_prepaid);
                  icon = R.drawable.ic_pre_paid;
                }
              } else {
                tvMethod.setText(R.string.fleet_card);
                icon = R.drawable.ic_extenal;
              }
            } else {
              tvMethod.setText(R.string.direct_invoicing);
              icon = R.drawable.ic_direct;
            }
          } else {
            setMaskedCardText(method, tvMethod);
            String cardType = method.getCardType();

            icon = AppUtilsKt.getCardBrandIcon(cardType, brand);
          }
        }
      } else {
        tvMethod.setText(R.string.cash);
        icon = R.drawable.ic_cash;
      }

      // Whichever branch ran, the label is set first; then loadCardTextDrawable receives logoUrl,
      // the card's own logo and the fallback icon chosen above.
      AppUtilsKt.loadCardTextDrawable(tvMethod, logoUrl, method == null ? null : method.getLogo(), icon, 0);
    }

    public final void setMaskedCardText(PaymentCard2 method, TextView tvMethod) {
      // Requires a non-null method. A mask longer than four characters becomes an asterisk plus
      // its last four, so "12345678" shows "*5678"; four or fewer characters, or null, are shown
      // unchanged.
      String maskCardNumber = method.getCardMask();
      if (maskCardNumber != null && maskCardNumber.length() > 4) {
        maskCardNumber = "*" + StringsKt.takeLast(maskCardNumber, 4);
      }
      tvMethod.setText(maskCardNumber);
    }


  }

}
