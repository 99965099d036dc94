/*
 * Turns an upcoming-rides bean back into a request row that can be saved.
 */
package com.lanvovan.rideshare.util;

import com.lanvovan.rideshare.bean.RideSearchRequestRow;
import com.lanvovan.rideshare.bean.UpcomingRidesBean;
import com.parse.ParseObject;

public class ConvertUtil {

    /**
     * The request that the bean stands for, under the same object id, so that saving it updates
     * that request.
     */
    public static RideSearchRequestRow convert(UpcomingRidesBean bean) {
        // An unfetched object carrying the bean's request id; only the fields set below become
        // changes.
        RideSearchRequestRow row = ParseObject.createWithoutData(RideSearchRequestRow.class, bean.getRequestId());
        row.setStatus(bean.getRideStatus());
        row.setNotificationTo(bean.getNotificationTo());
        row.setDriverId(bean.getDriverId());
        row.setPassengerId(bean.getPassengerId());
        // The row gets Address object ids, not the display text.
        row.setAddressFrom(bean.getAddressFromId());
        row.setAddressTo(bean.getAddressToId());
        row.setRideDate(bean.getRideDate());
        row.setDriverName(bean.getDriverName());
        // The car goes in as a plain id string.
        row.put("car", bean.getCarObjectId());
        return row;
    }
}
