/*
 * Point-query callback for SpikeLevel: the first fixture whose body has user data sets the owner's
 * blocked flag and returns false to end the query.
 */
package com.melnetor.antibiotic.level;

import com.badlogic.gdx.physics.box2d.Fixture;
import com.badlogic.gdx.physics.box2d.QueryCallback;

final class SpikeQueryCallback implements QueryCallback {

		final SpikeLevel owner;
		
		SpikeQueryCallback(SpikeLevel owner) {
			this.owner = owner;
		}
		
		@Override
		public boolean reportFixture(Fixture f) {			
			if(f.getBody().getUserData() != null) {
				owner.blocked = true;
				
				return false;
			}
			
			return true;
		}

	}
