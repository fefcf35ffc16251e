/*
 * Splits GoodsModel entries into Uncompleted and completed lists.
 */
package com.cinema.model;

import java.util.List;

public class GoodsListModel {
	public List<GoodsModel> Uncompleted;
	public List<GoodsModel> completed;
}
