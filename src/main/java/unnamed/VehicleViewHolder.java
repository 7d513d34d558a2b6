/*
 * Binds one VehicleType into a list row. It sets the selected state from BookingState and loads
 * the icon through Glide. It fills in the fare or price range, the seats, the description, a
 * surcharge animation, the rate label and the duration. Its click handler writes the chosen
 * vehicle back into BookingState. Holders are reused, so bind resets every view it may have
 * changed before and cancels the previous Glide load kept in vehicleImageTarget. Later visibility
 * choices read the selected flag that bind sets at its start.
 */
package unnamed;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.view.View;
import android.widget.ImageView;

import com.airbnb.lottie.LottieAnimationView;
import com.gojo.customer.R;
import com.mivitra.lib.ui.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import unnamed.Booking.RateType;
import kotlin.Unit;
import kotlin.collections.ArraysKt;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

public final class VehicleViewHolder extends BaseViewHolder
{
	/**
	 * Joined directly to each vehicle's icon name with no separator; for example "icons/" and
	 * "sedan.png" give "icons/sedan.png".
	 */
	public final String imageUrl;
	public final BookingState tripViewModel;
	public final RequestManager glideRequests;
	public final ImageView vehicleImage;
	public final TextView timeText;
	public final TextView vehicleNameText;
	public final TextView seatText;
	public final TextView moneyText;
	public final TextView typeRateText;
	public final TextView descriptionText;
	/**
	 * Glide target from the latest bind. It is null before the first bind, and the next bind
	 * clears it so a stale load cannot land on a reused holder.
	 */
	private SimpleTarget<Bitmap> vehicleImageTarget;

	public VehicleViewHolder(View itemView, String imageUrl, BookingState tripViewModel)
	{
		super(itemView);
		Intrinsics.checkNotNullParameter(itemView, "itemView");
		Intrinsics.checkNotNullParameter(imageUrl, "imageUrl");
		Intrinsics.checkNotNullParameter(tripViewModel, "tripViewModel");
		this.imageUrl = imageUrl;
		this.tripViewModel = tripViewModel;
		this.vehicleImage = itemView.findViewById(ViewIds.imvVehicle);
		this.timeText = itemView.findViewById(ViewIds.tv_time);
		this.vehicleNameText = itemView.findViewById(ViewIds.tv_vehicle);
		this.seatText = itemView.findViewById(ViewIds.tv_seat);
		this.moneyText = itemView.findViewById(ViewIds.tv_money);
		this.typeRateText = itemView.findViewById(ViewIds.tv_type_rate);
		this.descriptionText = itemView.findViewById(ViewIds.tv_description);
		this.glideRequests = Glide.with(itemView.getContext());
	}

	/**
	 * The Glide callback in bind reaches the enclosing holder's image view through this accessor.
	 */
	public static final ImageView getVehicleImage(VehicleViewHolder $this)
	{
		return $this.vehicleImage;
	}

	@Override
	public void bind(Object any)
	{
		Intrinsics.checkNotNullParameter(any, "any");
		VehicleType vehicle = (VehicleType) any;
		final Context context = this.itemView.getContext();
		// Null-safe comparison: the row is selected only when its type equals BookingState's
		// selected type. Later steps read this flag through isSelected().
		this.itemView.setSelected(Intrinsics.areEqual(this.tripViewModel.getSelectedVehicleType(), vehicle.getVehicleType()));
		// Cancels the previous vehicle's image request before a new one starts on this holder.
		if (this.vehicleImageTarget != null)
		{
			this.glideRequests.clear(this.vehicleImageTarget);
		}
		this.vehicleImageTarget = this.glideRequests.asBitmap().load(this.imageUrl + vehicle.getIconVehicle()).into(new SimpleTarget<Bitmap>()
		{
			@Override
			public void onResourceReady(Bitmap bitmap, Transition<? super Bitmap> transition)
			{
				// May run after bind returns, so it uses the captured context and reads the image
				// view's minimum width at that moment.
				Resources resources = context.getResources();
				Intrinsics.checkNotNullExpressionValue(resources, "context.resources");
				Intrinsics.checkNotNull(bitmap);
				int minimumWidth = VehicleViewHolder.getVehicleImage(VehicleViewHolder.this).getMinimumWidth();
				ImageView imageView = VehicleViewHolder.getVehicleImage(VehicleViewHolder.this);
				Intrinsics.checkNotNullExpressionValue(imageView, "imvVehicle");
				AppUtilsKt.setVehicleImage(resources, bitmap, minimumWidth, imageView);
			}
		});
		BookEta bookEta = vehicle.getBookETA();
		// Null when there is no ETA data or no fare; a null fare leaves the money text empty.
		Double fare = bookEta == null ? null : bookEta.getEtaFare();
		this.vehicleNameText.setText(vehicle.getDisplayName());
		String fareText;

		if (fare == null)
		{
			fareText = null;
		}
		else
		{
			double fareValue = ((Number) fare).doubleValue();
			fareText = PriceFormatter.instance.formatCurrency(bookEta.getCurrencyISO(), fareValue);
		}

		this.moneyText.setText(fareText);
		if (bookEta != null)
		{
			Number markupEstimate = bookEta.getMarkupEstimate();

			// A range replaces the single fare only when the markup estimate and the fare are both
			// positive. A missing markup amount counts as 0, so a fare of 12.0 with a null amount
			// passes 0.0 and 12.0 to formatPriceRange.
			if (markupEstimate != null && markupEstimate.doubleValue() > (double) 0.0F && fare != null && fare > 0.0D)
			{
				Double markupEstimateAmount = bookEta.getMarkupEstimateAmount();
				double markupAmount = markupEstimateAmount == null ? 0.0D : markupEstimateAmount.doubleValue();
				double fareValue = ((Number) fare).doubleValue();
				String currencyIso = bookEta.getCurrencyISO();
				this.moneyText.setText(PriceFormatter.instance.formatPriceRange(markupAmount, fareValue, currencyIso));
			}
		}

		this.seatText.setText(vehicle.getMaxPassengersStr());
		this.descriptionText.setText(vehicle.getShortDesc());
		boolean shouldHide;

		// Seats are hidden for super-helper vehicles and for a null or empty passenger string.
		if (!vehicle.getSuperHelper())
		{
			CharSequence maxPassengersStr = vehicle.getMaxPassengersStr();
			if (maxPassengersStr == null || maxPassengersStr.length() == 0)
			{
				shouldHide = true;
			}

			else
			{
				shouldHide = false;
			}

			if (!shouldHide)
			{
				Intrinsics.checkNotNullExpressionValue(this.seatText, "tvSeat");
				AppUtilsKt.showView(this.seatText);
			}

			else
			{
				Intrinsics.checkNotNullExpressionValue(this.seatText, "tvSeat");
				AppUtilsKt.hideView(this.seatText);
			}
		}

		else
		{
			Intrinsics.checkNotNullExpressionValue(this.seatText, "tvSeat");
			AppUtilsKt.hideView(this.seatText);
		}

		// Without ETA data rateType stays null, and the rate label stays empty.
		RateType rateType = bookEta == null ? null : RateType.Companion.fromValue(bookEta.getTypeRate());
		BookEta feeBookEta = vehicle.getBookETA();
		// Both fees fall back to 0 without ETA data, so they cannot trigger the indicator.
		double dynamicSurcharge = feeBookEta == null ? 0.0D : feeBookEta.getDynamicSurcharge();
		feeBookEta = vehicle.getBookETA();
		double rushHourFee = feeBookEta == null ? 0.0D : feeBookEta.getRushHourFee();
		TextView higherOnDemandText = (TextView) this.itemView.findViewById(ViewIds.tv_higher_on_demand);
		Intrinsics.checkNotNullExpressionValue(higherOnDemandText, "itemView.tv_higher_on_demand");
		// Resets the surcharge text, the animation's visibility and the arrow's rotation on every
		// bind, so a reused row does not keep the previous vehicle's indicator.
		AppUtilsKt.hideView(higherOnDemandText);
		LottieAnimationView highPriceAnimation = (LottieAnimationView) this.itemView.findViewById(ViewIds.am_high_price);
		Intrinsics.checkNotNullExpressionValue(highPriceAnimation, "itemView.am_high_price");
		AppUtilsKt.hideView(highPriceAnimation);
		((LottieAnimationView) this.itemView.findViewById(ViewIds.am_high_price)).setRotation(0.0F);
		BookEta newFareBookEta = vehicle.getBookETA();
		Double newEtaFare = newFareBookEta == null ? null : newFareBookEta.getNewETAFare();
		// The indicator shows when any fee is positive or a new fare exists. With both fees 0 and
		// no new fare it stays hidden after the reset.
		if (rushHourFee > (double) 0.0F || dynamicSurcharge > (double) 0.0F || newEtaFare != null)
		{
			float rotation;

			// The arrow points up for a higher new fare and down for a lower one
			if (newEtaFare != null && fare != null)
			{
				// Equal fares, or a missing current fare, keep the rotation of 0 set during the
				// reset.
				if (newEtaFare > fare)
				{
					((LottieAnimationView) this.itemView.findViewById(ViewIds.am_high_price)).setRotation(0.0F);
				}

				else if (newEtaFare < fare)
				{
					rotation = 180.0F;
					((LottieAnimationView) this.itemView.findViewById(ViewIds.am_high_price)).setRotation(rotation);
				}
			}

			((LottieAnimationView) this.itemView.findViewById(ViewIds.am_high_price)).setAnimation("priceincrease2.json");
			((LottieAnimationView) this.itemView.findViewById(ViewIds.am_high_price)).setRepeatCount(-1);
			((LottieAnimationView) this.itemView.findViewById(ViewIds.am_high_price)).playAnimation();
			// The animation loops without end (repeat count -1) and becomes visible after it
			// starts.
			highPriceAnimation = (LottieAnimationView) this.itemView.findViewById(ViewIds.am_high_price);
			Intrinsics.checkNotNullExpressionValue(highPriceAnimation, "itemView.am_high_price");
			AppUtilsKt.showView(highPriceAnimation);
			// The explanatory text appears only on the selected row.
			if (this.itemView.isSelected())
			{
				higherOnDemandText = (TextView) this.itemView.findViewById(ViewIds.tv_higher_on_demand);
				Intrinsics.checkNotNullExpressionValue(higherOnDemandText, "itemView.tv_higher_on_demand");
				AppUtilsKt.showView(higherOnDemandText);
			}
		}

		// Defaults to empty. Rate types that WhenMappings does not list map to 0, which matches no
		// case.
		String typeRateLabel = "";
		if (rateType != null)
		{
			switch (WhenMappings.$EnumSwitchMapping$0[rateType.ordinal()])
			{
				case 1:
					typeRateLabel = context.getString(R.string.regular);
					break;
				case 2:
					typeRateLabel = context.getString(R.string.flat_rate);
					break;
				case 3:
					typeRateLabel = context.getString(R.string.duration);
					break;
				case 4:
					typeRateLabel = context.getString(R.string.round_trip);
			}
		}

		this.typeRateText.setText(typeRateLabel);
		Intrinsics.checkNotNullExpressionValue(this.moneyText, "tvMoney");
		AppUtilsKt.showView(this.moneyText);
		// For LATER or NOW service, a raw type rate of 2 hides both the fare and the rate text;
		// without ETA data they stay shown.
		if (CollectionsKt.contains(ArraysKt.asList(new FleetInfo2.ServiceType[] {FleetInfo2.ServiceType.LATER, FleetInfo2.ServiceType.NOW}), this.tripViewModel.getServiceType()))
		{
			if (bookEta != null && bookEta.getTypeRate() == 2)
			{
				shouldHide = true;
			}

			else
			{
				shouldHide = false;
			}

			if (shouldHide)
			{
				Intrinsics.checkNotNullExpressionValue(this.moneyText, "tvMoney");
				AppUtilsKt.hideView(this.moneyText);
				Intrinsics.checkNotNullExpressionValue(this.typeRateText, "tvTypeRate");
				AppUtilsKt.hideView(this.typeRateText);
			}
		}

		// The rate text ends up hidden whatever happened above. Its text is also cleared whenever
		// BookingState holds a current booking.
		Intrinsics.checkNotNullExpressionValue(this.typeRateText, "tvTypeRate");
		AppUtilsKt.hideView(this.typeRateText);
		if (this.tripViewModel.getCurrentBooking() != null)
		{
			this.typeRateText.setText("");
		}

		// Divider views v1 and v2 appear only on the selected row.
		if (this.itemView.isSelected())
		{
			View itemViewV1 = this.itemView.findViewById(ViewIds.v1);
			Intrinsics.checkNotNullExpressionValue(itemViewV1, "itemView.v1");
			AppUtilsKt.showView(itemViewV1);
			View itemView2V2 = this.itemView.findViewById(ViewIds.v2);
			Intrinsics.checkNotNullExpressionValue(itemView2V2, "itemView.v2");
			AppUtilsKt.showView(itemView2V2);
		}

		else
		{
			View lineView = this.itemView.findViewById(ViewIds.v1);
			Intrinsics.checkNotNullExpressionValue(lineView, "itemView.v1");
			AppUtilsKt.hideView(lineView);
			lineView = this.itemView.findViewById(ViewIds.v2);
			Intrinsics.checkNotNullExpressionValue(lineView, "itemView.v2");
			AppUtilsKt.hideView(lineView);
		}

		this.vehicleNameText.setTypeface(Typeface.DEFAULT_BOLD);
		View itemView = this.itemView;
		Intrinsics.checkNotNullExpressionValue(itemView, "itemView");

		// Selects the tapped vehicle and publishes the choice to the view model
		final class VehicleClickHandler extends Lambda implements Function1
		{
			/**
			 * The vehicle is captured when the handler is built, so a click acts on the vehicle
			 * bound at that time.
			 */
			public final VehicleType $vehicleNear;

			public VehicleClickHandler(VehicleType vehicleNear)
			{
				super(1);
				this.$vehicleNear = vehicleNear;
			}

			/**
			 * Generic Function1 entry point: it casts the argument to View, runs the typed invoke
			 * and returns Unit.
			 */
			@Override
			public Object invoke(Object view)
			{
				this.invoke((View) view);
				return Unit.INSTANCE;
			}

			public final void invoke(View it)
			{
				Intrinsics.checkNotNullParameter(it, "it");
				VehicleViewHolder.this.itemView.setSelected(true);
				String vehicleType = this.$vehicleNear.getVehicleType();
				Pair selection = (Pair) VehicleViewHolder.this.getTripViewModel().getVehicleSelectionState().getValue();

				String selectedType;
				if (selection == null)
				{
					selectedType = null;
				}

				else
				{
					selectedType = (String) selection.getFirst();
				}

				// Tapping the type already held first in the pair also publishes it as the
				// selected vehicle type. With state ("A", true), a tap on A sets "A" there, while
				// a tap on B only moves the pair to ("B", true).
				if (Intrinsics.areEqual(vehicleType, selectedType))
				{
					VehicleViewHolder.this.getTripViewModel().getSelectedVehicleTypeLiveData().setValue(this.$vehicleNear.getVehicleType());
				}

				// The pair is always replaced with (type, true); a null vehicle type fails the
				// non-null check first.
				LiveData2 selectionState = VehicleViewHolder.this.getTripViewModel().getVehicleSelectionState();
				String newVehicleType = this.$vehicleNear.getVehicleType();
				Intrinsics.checkNotNull(newVehicleType);
				selectionState.setValue(new Pair<>(newVehicleType, true));
			}
		}

		// A new handler is built on every bind for that bind's vehicle.
		AppUtilsKt.setClickLogger(itemView, new VehicleClickHandler(vehicle));

		// The text is cleared when there is no duration, so a reused row does not show the
		// previous vehicle's time.
		Long time = vehicle.getDuration();
		if (time != null)
		{
			DateFormatter dateFormatter = DateFormatter.instance;
			long timeMillis = time;
			Context context1 = context;
			Intrinsics.checkNotNullExpressionValue(context1, "context");
			this.timeText.setText(dateFormatter.formatDuration(timeMillis, 0L, context1));
		}
		else
		{
			this.timeText.setText("");
		}
	}

	public final BookingState getTripViewModel()
	{
		return this.tripViewModel;
	}

	// Maps each rate type to its case in bind
	public static final class WhenMappings
	{
		/**
		 * Indexed by RateType ordinal and sized to every enum value; only four ordinals get a
		 * nonzero case number.
		 */
		public static final int[] $EnumSwitchMapping$0;

		static
		{
			int[] mapping = new int[RateType.values().length];
			mapping[RateType.REGULAR.ordinal()] = 1;
			mapping[RateType.FLAT_RATE.ordinal()] = 2;
			mapping[RateType.HOURLY.ordinal()] = 3;
			mapping[RateType.ROUND_TRIP.ordinal()] = 4;
			$EnumSwitchMapping$0 = mapping;
		}
	}
}
