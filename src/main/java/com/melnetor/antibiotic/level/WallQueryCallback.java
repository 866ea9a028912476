/*
 * Point-query callback for WallLevel: a fixture whose body has user data sets the owner's hit flag
 * and returns false, ending the query.
 */
package com.melnetor.antibiotic.level;

import com.badlogic.gdx.physics.box2d.Fixture;
import com.badlogic.gdx.physics.box2d.QueryCallback;

final class WallQueryCallback implements QueryCallback {

		final WallLevel owner;
		
		WallQueryCallback(WallLevel owner) {
			this.owner = owner;
		}
		
		@Override
		public boolean reportFixture(Fixture f) {			
			if(f.getBody().getUserData() != null) {
				owner.hit = true;
				
				return false;
			}
			
			return true;
		}

	}
