/*
 * Holds three lists of tutorial videos, one for each reader kind, and is filled by
 * TutorialDeserializer. Each setter turns a null argument into an empty array. Otherwise it stores
 * a copy of the array it gets, so later changes to the caller's array don't show here.
 */
package com.paypal.here.domain.tutorial;

import java.util.Arrays;

public class TutorialData {

    /**
     * Each field stays null until its setter runs.
     */
    public TutorialVideo[] _v1ChipEMVList;
    public TutorialVideo[] _v2ChipEMVList;
    public TutorialVideo[] _mobileEMVList;

    public void setV1ChipEMVList(TutorialVideo[] list){
        if(list == null){
            _v1ChipEMVList = new TutorialVideo[0];
        } else {
            _v1ChipEMVList = Arrays.copyOf(list,  list.length);
        }
    }

    public void setV2ChipEMVList(TutorialVideo[] list){
        if(list == null){
            _v2ChipEMVList = new TutorialVideo[0];
        } else {
            _v2ChipEMVList = Arrays.copyOf(list,  list.length);
        }
    }

    /**
     * Returns the stored array itself, not a copy, so a caller can change what this object holds.
     */
    public TutorialVideo[] getV1ChipEMVList(){
        return _v1ChipEMVList;
    }

    public TutorialVideo[] getV2ChipEMVList(){
        return _v2ChipEMVList;
    }

    public void setMobileEMVList(TutorialVideo[] list){
        if(list == null){
            _mobileEMVList = new TutorialVideo[0];
        } else {
            _mobileEMVList = Arrays.copyOf(list,  list.length);
        }
    }

    public TutorialVideo[] getMobileEMVList(){
        return _mobileEMVList;
    }
}
