/*
 * Names three relation kinds: one-to-one, one-to-many and many-to-many.
 */
package com.jaltatia.mobile.leviathan.database.newdao;

public enum ORMType {
	OneToOne, OneToMany, ManyToMany
}
