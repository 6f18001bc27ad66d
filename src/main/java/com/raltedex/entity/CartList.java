/*
 * Keeps cart lines and merges a repeated item into its existing line instead of appending a
 * duplicate. Both add and getCartNum iterate the list returned by the application object given to
 * the constructor, not this list's own elements.
 */
package com.raltedex.entity;

import com.raltedex.activity.RaltedexApplication;

import java.io.Serializable;
import java.util.ArrayList;

public class CartList extends ArrayList<CartGoods> implements Serializable {	
	private static final long serialVersionUID = 1L;
	
	private RaltedexApplication raltedexApp;
	
	public CartList(RaltedexApplication raltedexApp){
		this.raltedexApp = raltedexApp;
	}
	
	@Override
	public boolean add(CartGoods cartGoods) {
		boolean result = false;
		for(int i=0;i<raltedexApp.getCartList().size();i++){		
			
			CartGoods cg = raltedexApp.getCartList().get(i);
			// A match needs the same goods id and the same two attribute ids, all compared
			// ignoring case.
			if(cg.getGoods_id().equalsIgnoreCase(cartGoods.getGoods_id()) && (((cg.getAttr_id_a()==null && cartGoods.getAttr_id_a()==null) || cg.getAttr_id_a().equalsIgnoreCase(cartGoods.getAttr_id_a())) && ((cg.getAttr_id_b()==null && cartGoods.getAttr_id_b()==null) || cg.getAttr_id_b().equalsIgnoreCase(cartGoods.getAttr_id_b())) )){
				// Adds one to the quantity but clamps it to a positive limit_num, so with limit 3
				// and num 3 the count stays 3.
				if(cg.getLimit_num()>0 && cg.getLimit_num() < cg.getNum()+1){
					cg.setNum(cg.getLimit_num());
				}else{
					cg.setNum(cg.getNum()+1);
				}
				// When the goods has has_cart 0, this list is cleared and keeps only the new item,
				// carrying the merged count and cart_id 0.
				if(cartGoods.getGoods().getHas_cart()==0){
					cartGoods.setNum(cg.getNum());
					super.clear();
					cartGoods.setCart_id(0);
					super.add(cartGoods);
				}
				
				result = true;
				break;
			}
		}
		if(!result){
			cartGoods.setCart_id(raltedexApp.getCartList().size());
			result = super.add(cartGoods);			
		}
		return result;
	}
	
	public int getCartNum(){
		int cartNum = 0;
		for(int i=0;i<raltedexApp.getCartList().size();i++){
			cartNum +=raltedexApp.getCartList().get(i).getNum();
		}
		return cartNum;
	}
}
