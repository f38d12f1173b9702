package com.jalbetia.intelligentarbagecollection.bean;

/** A cart entry chosen for deletion (kept for the cart screen's list type). */
public class DeleteCarBean {
}
