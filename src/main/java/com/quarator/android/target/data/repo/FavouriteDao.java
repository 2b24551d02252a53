/*
 * Declares the blocking read, insert, count and delete operations on stored favourites that
 * FavouriteDaoImpl carries out.
 */
package com.quarator.android.target.data.repo;

import com.quarator.android.target.domain.Favourite;

import java.util.List;

public interface FavouriteDao {
  List<Favourite> getAll();

  void insert(Favourite favourite);

  void deleteByCodes(String baseProductCode, String productCode);

  Favourite getOldest();

  void deleteAll();

  void insertAll(List<Favourite> favourites);

  int count();
}
