/*
 * Holds one customer order as string fields (ID, status, customer name, phone number, pickup and
 * destination addresses, pickup date-time and remark), read and written through getters and
 * setters. DatabaseHandler builds orders with the empty constructor plus setters when reading
 * rows, and reads getmID and getmStatus when saving a status change. Only the status getter does
 * more than return its field: it reports a missing status as "WAIT".
 */
package com.norrilio.goban.model;

public class CustomerOrder
{
    String mID;
    /**
     * Stays null after the empty and seven-argument constructors until setmStatus is called.
     */
    String mStatus;
    String mCustomerName;
    String mPhoneNumber;
    String mPickupAddress;
    String mDestinationAddress;
    String mPickupDateTime;
    String mRemark;

    public CustomerOrder()
    {
    }

    /**
     * Leaves mStatus null, so a new order built here reports "WAIT" from getmStatus.
     */
    public CustomerOrder(
        String mID, String mCustomerName, String mPhoneNumber, String mPickupAddress, 
        String mDestinationAddress, String mPickupDateTime, String mRemark )
    {
        this.mID = mID;
        this.mCustomerName = mCustomerName;
        this.mPhoneNumber = mPhoneNumber;
        this.mPickupAddress = mPickupAddress;
        this.mDestinationAddress = mDestinationAddress;
        this.mPickupDateTime = mPickupDateTime;
        this.mRemark = mRemark;
    }

    public CustomerOrder(String mID, String mStatus)
    {
        this.mID = mID;
        this.mStatus = mStatus;
    }

    public String getmStatus()
    {
        // A null status reads as "WAIT", so updateCustomerOrder stores "WAIT" for an order whose
        // status was never set, and a NULL status column read back shows as "WAIT"; an empty
        // string is returned as is.
        return (this.mStatus == null) ? "WAIT" : this.mStatus;
    }

    public void setmStatus(String status)
    {
        this.mStatus = status;
    }

    public String getmID()
    {
        return this.mID;
    }

    public void setmID(String id)
    {
        this.mID = id;
    }

    public String getmCustomerName()
    {
        return this.mCustomerName;
    }

    public void setmCustomerName(String name)
    {
        this.mCustomerName = name;
    }

    public String getmPhoneNumber()
    {
        return this.mPhoneNumber;
    }

    public void setmPhoneNumber(String phone)
    {
        this.mPhoneNumber = phone;
    }

    public String getmPickupAddress()
    {
        return this.mPickupAddress;
    }

    public void setmPickupAddress(String pickup)
    {
        this.mPickupAddress = pickup;
    }

    public String getmDestinationAddress()
    {
        return this.mDestinationAddress;
    }

    public void setmDestinationAddress(String destination)
    {
        this.mDestinationAddress = destination;
    }

    public String getmPickupDateTime()
    {
        return this.mPickupDateTime;
    }

    public void setmPickupDateTime(String pickupdatetime)
    {
        this.mPickupDateTime = pickupdatetime;
    }

    public String getmRemark()
    {
        return this.mRemark;
    }

    public void setmRemark(String remark)
    {
        this.mRemark = remark;
    }
}
