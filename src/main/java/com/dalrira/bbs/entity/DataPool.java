/*
 * Holds one headphone volume value whose setter and getter lock on the instance, so a read sees
 * the latest completed write; clone returns Object.clone's shallow copy.
 */
package com.dalrira.bbs.entity;

public class DataPool implements Cloneable {
    private int mVolume = 0;

    @Override
    protected Object clone() throws CloneNotSupportedException {
        return (DataPool) super.clone();
    }

    public void setHeadphonesVolume(int value) {
        synchronized (this) {
            mVolume = value;
        }
    }

    public int getHeadphonesVolume() {
        synchronized (this) {
            return mVolume;
        }
    }
}
