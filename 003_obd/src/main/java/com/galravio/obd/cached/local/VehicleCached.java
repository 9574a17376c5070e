/*
 * Process-wide cache of Vehicle objects in a static concurrent map keyed by vehicle id. Vehicles
 * are stored singly or in bulk, fetched by id or by a list of ids, and removed by id. The check
 * methods scan every cached vehicle to see whether a vehicle with a different id already uses a
 * given phone, plate, frame number, VIN, SIM or equipment number. The id set and value collection
 * are returned as live views of the map.
 */
package com.galravio.obd.cached.local;

import com.galravio.obd.commonTool.UserCommon;
import com.galravio.obd.def.entity.Vehicle;

import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.collections4.CollectionUtils;
import org.springframework.stereotype.Component;

@Component
public class VehicleCached {
    private static Map<Long, Vehicle> vehicleMap = new ConcurrentHashMap<>();

    public static void put(Vehicle vehicle) {
        if (vehicle != null) {
            // A later put with the same id replaces the earlier vehicle. The id must not be null,
            // because ConcurrentHashMap rejects null keys.
            vehicleMap.put(vehicle.getVehicleId(), vehicle);
        }

    }

    public static void putAll(List<Vehicle> vehicleList) {
        if (!CollectionUtils.isEmpty(vehicleList)) {
            Iterator<Vehicle> iterator = vehicleList.iterator();

            while(iterator.hasNext()) {
                Vehicle vehicle = iterator.next();
                // A null element throws NullPointerException here and ends the loop, with the
                // vehicles before it already stored.
                vehicleMap.put(vehicle.getVehicleId(), vehicle);
            }

        }
    }

    public static Vehicle get(long vehicleId) {
        // The primitive id is boxed to Long, which matches the key type, so lookups by long find
        // entries stored under Long keys.
        if (vehicleMap.get(vehicleId) != null) {
            return vehicleMap.get(vehicleId);
        } else {
            return null;
        }
    }

    public static void removeAll(List<Long> vehicleList){
        if (CollectionUtils.isEmpty(vehicleList)){
            return;
        }
        for (Long vehicleId : vehicleList) {
            // A null id in the list makes ConcurrentHashMap.remove throw NullPointerException.
            vehicleMap.remove(vehicleId);
        }
    }

    public static void remove(long vehicleId){
        vehicleMap.remove(vehicleId);
    }

    public static List<Vehicle> getAllVehicle(List<Long> vehicleIds){
        // Null or empty input gives null rather than an empty list.
        if (CollectionUtils.isEmpty(vehicleIds)){
            return null;
        }

        List<Vehicle> vehicleList = new LinkedList<>();

        for (Long vehicleId : vehicleIds) {
            // Ids with no cached vehicle add null here, and removeNull is then applied to the
            // whole list. The result can therefore be shorter than vehicleIds. A null id throws
            // from ConcurrentHashMap.get.
            vehicleList.add(vehicleMap.get(vehicleId));
        }

        return UserCommon.removeNull(vehicleList);
    }

    /**
     * Returns true when another vehicle, one whose id differs from vId, already has this owner
     * phone. To exclude nothing, pass a vId that matches no vehicle. The phone must not be null.
     */
    public static boolean checkOwnPhone(String phone, Long vId)
    {

        Iterator<Vehicle> it = vehicleMap.values().iterator();
        while(it.hasNext())
        {
            Vehicle vehicle = it.next();
            // The match compares the vehicle id to vId with equals, so a null vId excludes no
            // vehicle.
            if (phone.equals(vehicle.getOwnerPhone())  && !vehicle.getVehicleId().equals(vId))
                return true;

        }
        return false;
    }

    /**
     * Uses the same scan and exclusion as checkOwnPhone, keyed on plate, and plate must not be
     * null. For example, if vehicle 7 holds plate A1, then checkPlate("A1", 3L) is true and
     * checkPlate("A1", 7L) is false.
     */
    public static boolean checkPlate(String plate, Long vId)
    {

        Iterator<Vehicle> it = vehicleMap.values().iterator();
        while(it.hasNext())
        {
            Vehicle vehicle = it.next();
            if (plate.equals(vehicle.getPlate()) && !vehicle.getVehicleId().equals(vId))
                return true;
        }
        return false;
    }

    /**
     * Uses the same scan and exclusion rule on frame number; frameNo must not be null.
     */
    public static boolean checkFrameNo(String frameNo, Long vId)
    {
        Iterator<Vehicle> it = vehicleMap.values().iterator();
        while(it.hasNext())
        {
            Vehicle vehicle = it.next();
            if (frameNo.equals(vehicle.getFrameNo()) && !vehicle.getVehicleId().equals(vId))
                return true;

        }
        return false;
    }

    /**
     * Uses the same scan and exclusion rule on VIN; vin must not be null.
     */
    public static boolean checkVin(String vin, Long vId)
    {
        Iterator<Vehicle> it = vehicleMap.values().iterator();
        while(it.hasNext())
        {
            Vehicle vehicle = it.next();
            if (vin.equals(vehicle.getVin()) && !vehicle.getVehicleId().equals(vId))
                return true;

        }
        return false;
    }

    public static boolean checkSim(String sim, Long vId)
    {
        Iterator<Vehicle> it = vehicleMap.values().iterator();
        while(it.hasNext())
        {
            Vehicle vehicle = it.next();
            // Here the null test is on the cached SIM rather than on the argument. A null sim
            // argument is therefore allowed and never matches.
            if (vehicle.getSim()!=null && vehicle.getSim().equals(sim) && !vehicle.getVehicleId().equals(vId))
                return true;

        }
        return false;
    }

    /**
     * Uses the same scan and exclusion rule on equipment number; equipmentNumber must not be null.
     */
    public static boolean checkEquipmentNumber(String equipmentNumber, Long vId)
    {
        Iterator<Vehicle> it = vehicleMap.values().iterator();
        while(it.hasNext())
        {
            Vehicle vehicle = it.next();
            if (equipmentNumber.equals(vehicle.getEquipmentNumber()) && !vehicle.getVehicleId().equals(vId))
                return true;

        }
        return false;
    }

    public static Set<Long> getAllVehicleId()
    {
        // Returns the map's live key set, not a copy. It reflects later puts and removes, and
        // removing an id from it removes that cache entry.
        return vehicleMap.keySet();
    }

    public static Collection<Vehicle> getAllVehicleInfo(){

        // Returns a live view whose iteration is weakly consistent: concurrent puts or removes may
        // or may not be seen.
        return vehicleMap.values();
    }
}
