/*
 * Declares an empty public class with no fields or methods.
 */
package com.NorlaVo.EgyPets.model;

public class CommentModel {
}
