/*
 * Declares a one-method callback that receives a single boolean flag.
 */
package com.NorlaVo.EgyPets.model;

public interface Favourit {
    void isFavourit(boolean isFav);
}
