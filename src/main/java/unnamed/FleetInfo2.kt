/*
 * Holds one fleet's vehicle types and raw JSON blocks, and derives from them which services and
 * menus the fleet offers, which vehicles fit a service, and the drivers for a vehicle. Vehicles
 * are filtered per ServiceType in getVehicleByType and sorted by no. getVehicleType() then either
 * groups them under parent entries or places them all under one unnamed entry, depending on
 * hasGroup. The lookup methods search that filtered or grouped view. When corp is true and
 * differentRate is false, reading serviceTypes or menuTypes, or filtering for HOURLY, copies pk
 * into pkCorp on the shared vehicleTypes entries, so these reads change that list's items.
 */
package unnamed

import android.text.TextUtils
import com.google.common.base.Predicate
import com.google.common.collect.Iterables
import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.annotations.SerializedName
import java.io.Serializable
import java.util.Collections
import java.util.Comparator
import java.util.Date
import java.util.HashSet as TransportSet

class FleetInfo2 : Serializable {
    /**
     * Gson fills this list from the "vehicleType" key or from either alternate key.
     */
    @SerializedName(value = "vehicleType", alternate = ["carTypeAffiliate", "carTypes"])
    var vehicleTypes: List<VehicleType> = ArrayList()

    /**
     * Chooses whether isHourly reads pkCorp or pk; when differentRate is false, pkCorp is first
     * overwritten with pk.
     */
    var corp = false

    private var differentRate = false

    /**
     * Read only by maximumBookAhead.
     */
    private var affiliationSetting: JsonElement? = null

    /**
     * Returns the first entry whose vehicleType equals id; null entries and entries with an empty
     * vehicleType are skipped, so an empty id never matches.
     */
    private fun getVehicle(listVehicle: List<VehicleType?>, id: String): VehicleType? {
        return Iterables.tryFind(
            listVehicle
        ) { vehicleType: VehicleType? -> vehicleType != null && !TextUtils.isEmpty(vehicleType.vehicleType) && vehicleType.vehicleType == id }
            .orNull()
    }

    /**
     * Returns the first child whose parentVehicleType equals id, not a parent entry, so a parent
     * id resolves to one of its children.
     */
    private fun getVehicleTypeParent(listVehicle: List<VehicleType?>, id: String): VehicleType? {
        return Iterables.tryFind(
            listVehicle
        ) { vehicleType: VehicleType? ->
            (vehicleType != null && !TextUtils.isEmpty(vehicleType.parentVehicleType) && vehicleType.parentVehicleType == id)
        }.orNull()
    }

    /**
     * Unlike getVehicle, there is no emptiness check, so a null id matches an entry whose
     * vehicleType is null.
     */
    private fun findVehicleNear(id: String?): Predicate<VehicleType?> {
        return Predicate { vehicleType: VehicleType? -> vehicleType != null && vehicleType.vehicleType == id }
    }

    var fleetId: String? = null

    var info: JsonElement? = null
    /**
     * Read as a JSON object that maps a type id to a JsonArray of drivers; any other shape makes
     * getDriversByVehicleType return nothing.
     */
    var drivers: JsonElement? = null

    var pickTime: Date? = null


    var globalZoneDisplayName: String? = null
    var currency: JsonElement? = null

    var brandName: String? = null


    var additionalService: FleetInfo3.AdditionalService? = null

    var crossZone = false

    var zoneIds: List<String>? = null

    var serviceType: ServiceType? = null

    var menuType: MenuType? = null
    var menuAPI: MenuApi? = null

    class MenuApi : Serializable {
        var mart: String? = null
        var food: String? = null
        var home: String? = null
    }

    /**
     * Casts both arguments to VehicleType, so it can only sort VehicleType lists; the order is
     * ascending by no.
     */
    class VehicleNoSorter<T> : Comparator<T> {
        override fun compare(a: T, b: T): Int {
            return compareValues((a as VehicleType).no, (b as VehicleType).no)
        }
    }

    // Vehicles that share a parent type are collected as children of one parent entry.
    private fun getVehicleTypeWithGroup(): ArrayList<VehicleType> {
        val vehicleTypeFilter = getVehicleType(serviceType)
        Collections.sort(vehicleTypeFilter, VehicleNoComparator())
        val listVehicleTypes = ArrayList<VehicleType>()
        for (vehicleType in vehicleTypeFilter) {
            // Only entries bookable now or later are kept, so a delivery-only type that passed the
            // service filter is dropped here.
            if (vehicleType.bNb == true || vehicleType.bLb == true) {
                if (!TextUtils.isEmpty(vehicleType.parentVehicleType)) {
                    // Looks for an earlier parent entry using VehicleType equality against a new
                    // VehicleType built from the parent id.
                    val index = listVehicleTypes.indexOf(VehicleType(vehicleType.parentVehicleType))
                    if (index > -1) {
                        if (listVehicleTypes[index].child == null) {
                            listVehicleTypes[index].child = ArrayList()
                        }
                        listVehicleTypes[index].child!!.add(vehicleType)
                        // Each added child overwrites the parent's icons, so the parent shows the
                        // icons of its last child, which is the one with the highest no.
                        listVehicleTypes[index].icon = vehicleType.icon
                        listVehicleTypes[index].iconVehicle = vehicleType.iconVehicle
                    } else {
                        val vehicle = VehicleType(vehicleType.parentVehicleType).apply {
                            child = ArrayList()
                            child!!.add(vehicleType)
                            icon = vehicleType.icon
                            iconVehicle = vehicleType.iconVehicle
                            displayName = vehicleType.parentVehicleType
                            // Inside apply, no is the new parent's own field; while it is still
                            // -1, it takes the first child's no, which is the smallest because the
                            // input is sorted.
                            if (no == -1) {
                                no = vehicleType.no
                            }
                        }
                        listVehicleTypes.add(vehicle)
                    }
                } else {
                    listVehicleTypes.add(vehicleType)
                }
            }
        }
        // Re-sorts so that parent entries and standalone entries are ordered together by no.
        Collections.sort(listVehicleTypes, VehicleNoComparator())
        for (item in listVehicleTypes) {
            if (item.child != null) {
                Collections.sort(item.child!!, VehicleNoComparator())
            }
        }
        return listVehicleTypes
    }

    // All matching vehicles are put under a single unnamed parent entry.
    private fun getVehicleTypeNoGroup(): ArrayList<VehicleType> {
        val vehicleTypeFilter: ArrayList<VehicleType> = getVehicleType(serviceType)
        val listVehicleTypes = ArrayList<VehicleType>()
        // One unnamed entry collects every match, so the result always has exactly one element,
        // even when its child list is empty.
        val vehicle = VehicleType("").apply {
            this.child = ArrayList()
        }
        Collections.sort(vehicleTypeFilter, VehicleNoComparator())
        for (vehicleType in vehicleTypeFilter) {
            if (vehicleType.bNb == true || vehicleType.bLb == true) {
                vehicle.child!!.add(vehicleType)
            }
        }
        listVehicleTypes.add(vehicle)
        return listVehicleTypes
    }

    /**
     * A null sType falls back to the serviceType field, and if that is also null every vehicle is
     * searched. An exact id match wins; otherwise the first child of a parent with that id is
     * returned.
     */
    fun getVehicleNearByType(vehicleTypeStr: String, sType: ServiceType? = null): VehicleType? {
        val vehicleTypes = getVehicleType(sType ?: serviceType)
        val vehicleTypeNear = getVehicle(vehicleTypes, vehicleTypeStr)
        return vehicleTypeNear ?: (getVehicleTypeParent(
            vehicleTypes,
            vehicleTypeStr
        ))
    }


    /**
     * Searches the grouped view: first a top-level entry with this id, then the parent whose child
     * list contains it. In no-group mode, that parent is the single unnamed entry.
     */
    fun getGroundByVehicleType(vehicleType: String?): VehicleType? {
        val vehicleList = getVehicleType()
        val vehicleNear = Iterables.tryFind(
            vehicleList,
            findVehicleNear(vehicleType)
        ).orNull()
        if (vehicleNear == null) {
            for (vehicle in vehicleList) {
                vehicle.child?.let {
                    if (it.any { vehicles -> vehicles.vehicleType == vehicleType }) {
                        return vehicle
                    }
                }
            }
        }
        return vehicleNear
    }

    fun getDriversByVehicleType(vehicleNear: VehicleType): JsonArray {
        val driverArr = JsonArray()
        val vehicleTypeId = vehicleNear.vehicleType
        val listChildVehicleTypeId = vehicleNear.di
        // Returns empty whenever di is null or empty, so the typeAffiliateId branch below is
        // reached only when vehicleType is null or empty and di has ids.
        if (listChildVehicleTypeId == null || listChildVehicleTypeId.isEmpty()) return driverArr
        if (vehicleTypeId != null && vehicleTypeId.length > 0 && drivers?.isJsonObject == true) {
            // Concatenates the driver arrays of every id in di; ids missing from drivers add
            // nothing.
            for (id in listChildVehicleTypeId) {
                val array = (drivers as JsonObject).getAsJsonArray(id)
                array?.let { driverArr.addAll(array) }
            }
        } else if (!TextUtils.isEmpty(vehicleNear.typeAffiliateId) && drivers?.isJsonObject == true) {
            val array = (drivers as JsonObject).getAsJsonArray(vehicleNear.typeAffiliateId)
            array?.let { driverArr.addAll(array) }
        }
        return driverArr
    }

    fun getAllDrivers(): HashMap<String, JsonArray> {
        val map = HashMap<String, JsonArray>()
        for (vehicleType in vehicleTypes) {
            // The !! throws when a vehicle has a null id, and a repeated id replaces the earlier
            // entry in the map.
            val vehicleTypeId = vehicleType.vehicleType!!
            val driverArr = getDriversByVehicleType(vehicleType)
            map[vehicleTypeId] = driverArr
        }
        return map
    }

    fun getVehicleType(): ArrayList<VehicleType> {
        // Uses the serviceType field for both the grouping test and the filter.
        return if (hasGroup()) getVehicleTypeWithGroup() else getVehicleTypeNoGroup()
    }


    fun getVehicleByType(sType: ServiceType?): ArrayList<VehicleType> {
        val vehicles = ArrayList<VehicleType>()
        for (vehicleType in vehicleTypes) {
            val bool = when (sType) {
                ServiceType.NOW -> {
                    vehicleType.bNb == true && !vehicleType.superHelper
                }

                ServiceType.LATER -> {
                    vehicleType.bLb == true && !vehicleType.superHelper
                }

                // Calls isHourly, so this filter can also write pkCorp.
                ServiceType.HOURLY -> {
                    (vehicleType.bNb == true || vehicleType.bLb == true) && !vehicleType.superHelper && isHourly(
                        vehicleType
                    )

                }


                // Also counts super-helper types that are explicitly not bookable now; bNb ==
                // false means a null bNb is not counted.
                ServiceType.DELIVERY -> {
                    vehicleType.delivery
                        || ((vehicleType.superHelper == true && vehicleType.bNb == false) )
                }

                ServiceType.SUPER_HELP -> {
                    vehicleType.superHelper == true && vehicleType.bNb == false
                }

                ServiceType.INTERCITY -> {
                    vehicleType.intercity

                }


                else -> {
                    true
                }
            }
            if (bool) vehicles.add(vehicleType)
        }
        // Returns a new list sorted ascending by no.
        return ArrayList(vehicles.sortedWith(VehicleNoSorter()))
    }

    fun getVehicleType(serviceType: ServiceType?): ArrayList<VehicleType> {
        return getVehicleByType(serviceType)
    }

    fun hasGroup(): Boolean {
        // True when any vehicle that passes the current serviceType filter names a parent type.
        return getVehicleType(serviceType).any { !it.parentVehicleType.isNullOrEmpty() }
    }

    enum class ServiceType {
        NOW, LATER, HOURLY, SUPER_HELP, DELIVERY, INTERCITY, FOOD, MART
    }

    enum class MenuType {
        TRANSPORT, DELIVERY, INTERCITY, FOOD, MART
    }

    private fun isHourly(vehicleType: VehicleType): Boolean {
        // A side effect on the vehicle: with corp on and differentRate off, pkCorp is made equal
        // to pk before it is read.
        if (corp && !differentRate) {
            vehicleType.pkCorp = vehicleType.pk
        }
        return if (corp) vehicleType.pkCorp else vehicleType.pk
    }

    val menuTypes: List<MenuType>
        get() {
        // The set removes duplicate menu types; the result is then ordered by enum declaration
        // order.
        val menuTypes = TransportSet<MenuType>()
        for (vehicleType in vehicleTypes) {
            if (corp && !differentRate) {
                vehicleType.pkCorp = vehicleType.pk
            }
            if (vehicleType.bNb == true && !vehicleType.superHelper) menuTypes.add(MenuType.TRANSPORT)
            if (vehicleType.bLb == true && !vehicleType.superHelper) menuTypes.add(MenuType.TRANSPORT)
            // A vehicle counts for TRANSPORT through the hourly path only if it is also bookable
            // now or later.
            if (isHourly(vehicleType) && (vehicleType.bNb == true || vehicleType.bLb == true)) menuTypes.add(
                MenuType.TRANSPORT
            )
            if (vehicleType.delivery == true
                || ((vehicleType.superHelper == true && vehicleType.bNb == false))
            ) {
                menuTypes.add(MenuType.DELIVERY)
            }
            if (vehicleType.intercity == true) menuTypes.add(MenuType.INTERCITY)
            if (vehicleType.food == true) menuTypes.add(MenuType.FOOD)
            if (vehicleType.mart == true) menuTypes.add(MenuType.MART)
        }
        return menuTypes.sortedWith(MenuTypeComparator())
    }

    val maximumBookAhead: Long
        get() {
        // Gives 0 when the setting is null, is not an object, lacks the key, or holds JSON null;
        // otherwise it gives the stored value read as a long.
        affiliationSetting?.let {
            if (it.isJsonObject) {
                val infoJsonObject = it.asJsonObject
                val maximumBookAhead = infoJsonObject.has("maximumBookAhead") && !infoJsonObject.get("maximumBookAhead").isJsonNull
                return if (maximumBookAhead) {
                    infoJsonObject.get("maximumBookAhead").asLong
                } else {
                    0
                }

            }
        } ?: return 0
        return 0
    }

    class MenuTypeComparator<T> : Comparator<T> {
        override fun compare(o1: T, o2: T): Int {
            // Orders menu types by their declaration position in MenuType.
            val firstStatus = (o1 as MenuType).ordinal
            val secondStatus = (o2 as MenuType).ordinal
            return compareValues(firstStatus, secondStatus)
        }
    }

    val serviceTypes: List<ServiceType>
        get() {
        val serviceTypes = TransportSet<ServiceType>()
        for (vehicleType in vehicleTypes) {
            if (corp && !differentRate) {
                vehicleType.pkCorp = vehicleType.pk
            }
            // For example, bNb=true, bLb=false, superHelper=false, pk=true with corp off adds NOW
            // and HOURLY; superHelper=true would add neither.
            if (vehicleType.bNb == true && vehicleType.superHelper == false) serviceTypes.add(
                ServiceType.NOW
            )
            if (vehicleType.bLb == true && vehicleType.superHelper == false) serviceTypes.add(
                ServiceType.LATER
            )
            if (isHourly(vehicleType) && (vehicleType.bNb == true || vehicleType.bLb == true)) {
                serviceTypes.add(ServiceType.HOURLY)
            }

            // A super-helper type with bNb explicitly false yields DELIVERY here, not SUPER_HELP,
            // so SUPER_HELP never appears in this list.
            if (vehicleType.delivery == true
                || ((vehicleType.superHelper == true && vehicleType.bNb == false))
            ) {
                serviceTypes.add(ServiceType.DELIVERY)
            }
            if (vehicleType.intercity == true) serviceTypes.add(ServiceType.INTERCITY)
            if (vehicleType.food == true) serviceTypes.add(ServiceType.FOOD)
            if (vehicleType.mart == true) serviceTypes.add(ServiceType.MART)
        }
        return serviceTypes.sortedWith(ServiceTypeComparator())
    }

    val transportServiceTypes: List<ServiceType>
        get() {
        // Keeps the ordinal order of serviceTypes and only drops the non-transport entries.
        return serviceTypes.filter { it in arrayOf(ServiceType.NOW, ServiceType.LATER, ServiceType.HOURLY) }
    }

    class ServiceTypeComparator<T> : Comparator<T> {
        override fun compare(o1: T, o2: T): Int {
            val firstStatus = (o1 as ServiceType).ordinal
            val secondStatus = (o2 as ServiceType).ordinal
            return compareValues(firstStatus, secondStatus)
        }
    }

    class VehicleNoComparator : Comparator<VehicleType> {
        override fun compare(o1: VehicleType, o2: VehicleType): Int {
            // Ascending by no.
            return o1.no - o2.no
        }
    }

    val vehicleShowMap: ArrayList<VehicleType>
        get() {
            val vehicleTypes = ArrayList<VehicleType>()
            for (vehicleType in this.vehicleTypes) {
                if (vehicleType.isShowMap) {
                    // orDefault has no effect here, since the delivery, super-helper and intercity
                    // checks read their flags directly; a map vehicle is listed only when all
                    // three are false.
                    if (vehicleType.isSupport(ServiceType.DELIVERY, false) == false
                        && vehicleType.isSupport(ServiceType.SUPER_HELP, false) == false
                        && vehicleType.isSupport(ServiceType.INTERCITY, false) == false
                    ) {
                        vehicleTypes.add(vehicleType)
                    }
                }
            }
            val arrayList = ArrayList(vehicleTypes)
            Collections.sort(arrayList, VehicleNoComparator())
            return arrayList
        }
}

/**
 * Whether the vehicle type is offered for the service; a nullable flag that is not set gives
 * orDefault.
 */
fun VehicleType.isSupport(type: FleetInfo2.ServiceType, orDefault: Boolean): Boolean = when (type) {
    FleetInfo2.ServiceType.NOW -> bNb ?: orDefault
    FleetInfo2.ServiceType.LATER -> bLb ?: orDefault
    // Looks at no flag on the vehicle and always returns orDefault, unlike isHourly in FleetInfo2.
    FleetInfo2.ServiceType.HOURLY -> orDefault
    // These three flags are returned directly, and orDefault is not used.
    FleetInfo2.ServiceType.SUPER_HELP -> superHelper
    FleetInfo2.ServiceType.DELIVERY -> delivery
    FleetInfo2.ServiceType.INTERCITY -> intercity
    FleetInfo2.ServiceType.FOOD -> food ?: orDefault
    FleetInfo2.ServiceType.MART -> mart ?: orDefault
}
