/*
 * Holds the player's energy, ammo, weapon, key and suit, and applies one turn of rules to a Stage.
 * The code treats sector cell (0,0) as the player's own cell and (1,1) to (3,3) as the cells
 * ahead, with enemies stepping from 3 toward 1 and striking at 1. update() runs pickups, bush,
 * enemies and door in a fixed order, leaving one message code for the display. setBoard must come
 * before update or drawBoard, since both read the cached board and its renderer.
 */
package com.bellemex;

class GameState 
{

 Stage board; 
 
 BoardRenderer screen; 
 
 boolean exitReached, mapShown=false, fortuneShown=false, bloodShown, firing;
 
 /**
  * The damage values come from setDifficulty; retreating is set by the B and H enemy steps but
  * read only by updateEnemyD.
  */
 int energy,bloodDepth, ammo, key,suit,weapon=1,maxWeapon=2,message,difficulty=0,damageB=0,damageD=0,damageF=0,damageH=0,retreating=0; 
 
 public void setFortuneShown(boolean b)
 {
	fortuneShown=b;
 }

 public boolean getFortuneShown()
 {
	return fortuneShown;
 }

 public void setMessage(int i)
 {
	message=i;
 }

 public int getMessage()
 {
	return message; 
 }

 public void setExitReached(boolean b)
 {
	exitReached=b;
 }

 public boolean getExitReached()
 {
	return exitReached; 
 }

 public void setMapShown(boolean b)
 {
	mapShown=b;
 }


  public boolean getMapShown()
 {
	return mapShown;
 }

 public void setBoard(Stage b)
 {
	board=b;
 	// drawBoard uses this cached renderer, so replacing the board without this call would draw
 	// with the old one.
 	screen=board.getDisplay();
 }


 public void setDifficulty(int a)
 {
   difficulty=a;
	
   // Only levels 0 to 2 set damage; any other value is stored but leaves the damage values as they
   // were, which is 0 for a new object.
   switch(a)
	{
	 case 0:
		damageD=1; 
		damageB=2;
		damageF=10;
		damageH=5;
	 	break; 
	 case 1:
		damageD=2; 
		damageB=5;
		damageF=25;
		damageH=12;
	 	break; 
	 case 2:
		damageD=4; 
		damageB=8;
		damageF=45;
		damageH=25;
	 	break; 
	}
 }
 
 public int getDifficulty()
 {
	return difficulty;
 }
    
 public void setFiring(boolean b)
 {
	firing=b;
	
  	// Starting to fire costs 10 energy with weapon 2 or one ammo with weapon 1; with no ammo,
  	// consumeAmmo calls setFiring(false), so firing ends false with message 7.
  	if(firing)
	{
	 if(getWeapon()==2)
	 {
	    reduceEnergy(10);
	 }
	 if(getWeapon()==1)
	 {
	   consumeAmmo(1);
         }
	}
 }

 public void setEnergy(int i)
 {
  	energy=i;
 }

 public void addEnergy(int i)
 {
  // Energy is capped at 200: 195 plus 10 fails 195 <= 190 and becomes 200.
  if(energy<=(200 -(i)))
  {
   energy=energy+i;	
  }
  else
  {    
    energy=200;
  }
 }

 public void reduceEnergy(int i)
 {
   if(energy>=(0 + i))
   {
    energy=energy-i;	
   }
   else
   {    
     energy=0;
   }
 }

 public void setAmmo(int i)
 {
    ammo=i;
 }

 public void addAmmo(int i)
 {
  // Ammo is capped at 99: 94 plus 5 fails 94 < 94 and is set to 99, the same total.
  if(ammo<(99 -(i)))
  {
   ammo=ammo+i;	
  }
  else
  {    
    ammo=99;
  }
 }

 public void consumeAmmo(int i)
 {
  if(ammo>=(0 + i))
   {
    ammo=ammo-i;	
   }
   else
   {    
     setFiring(false);
     setMessage(7); 
   }
 }

 public void setWeapon(int i)
 {
   weapon=i;
 }
 
 public void setKey(int i)
 {
   key=i;
 }

public void setSuit(int i)
{
  suit=i;  
}

  public boolean getFiring()
  {
        return  firing;
  }

 
  public int getEnergy()
  {
	return energy;
  }


  public int getAmmo()
  {
	return ammo;
  }


  public int getWeapon()
  {
	return weapon;
  }
  public int getMaxWeapon()
  {
	return maxWeapon;
  }

  public int getKey()
  {
	return key;
  }

public int getSuit()
{
  return suit;
}

public void setBlood(boolean a, int b)
{
  bloodShown=a;
  bloodDepth=b;

}

public boolean getBloodShown()
{
    return   bloodShown;
}

public int getBloodDepth()
{  
	return bloodDepth; 
}

 public void updateEnemyB()
 {
  int
  flag=6,
  direction=board.getLane();
  
  // Weapons 1 and 2 hit this enemy at cells 3, 2 and 1 (3 and 2 only when that sector is not
  // free), and weapon 0 only at cell 1; a hit turns it into 7 and sets the blood depth to 4, 2 or
  // 0.
  if(getFiring())
  {
   if(getWeapon()==2||getWeapon()==1)
   {
    if(!board.isSectorFree(3))
    {
     if(board.getSector2Cell(3,3)==flag)
     {
       setBlood(true, 4);
       board.setSector2Cell(3,3, 7); 
     }
    }
    if(!board.isSectorFree(2))
    {
     if(board.getSector2Cell(2,2)==flag)
     {
       setBlood(true,2);
       board.setSector2Cell(2,2, 7);  
     }
    }
    if(board.getSector2Cell(1,1)==flag)
    {
       setBlood(true, 0);
       board.setSector2Cell(1,1, 7);  
    }
   }
   else if(getWeapon()==0)
   {
    if(board.getSector2Cell(1,1)==flag)
    {
       setBlood(true, 0);
       board.setSector2Cell(1,1,7);   
    }
   }
  }
  // Cells are scanned from 3 toward 1. If the lane read on entry was 0 the lane becomes 1 and
  // nothing moves; otherwise the lane becomes 0 and the enemy steps one cell closer if that cell
  // is not blocked, returning after the step. At cell 1 it deals damageB and sets retreating.
  for(int i=3;i>0;i--)
  {
	if(board.getSector2Cell(i,i)==flag)
	{
  	 if(direction==0)
 	 {
	  board.setLane(1);
	 }
	 else
	 {
	  board.setLane(0);
	  if(i>1)
	  {
	   if(!board.isSectorBlocked(i-1,2))
	   {
	     board.setSector2Cell((i-1),(i-1),flag);
	     board.setSector2Cell(i,i, 0);
	     return;
	   }
	  }
	  else
	  {
	   reduceEnergy(damageB);
	   setMessage(0); 
	   retreating=1;	   
	  } 
          
	 }
	}
  }

 }


public void updateEnemyD()
 {
  int
  flag=8,
  direction=board.getLane();
	
  if(getFiring())
  {
   	// This enemy is hurt only by weapon 2, turning into 9.
   	if(getWeapon()==2)
	{
          if(!board.isSectorFree(3))
    	  {
 	   if(board.getSector2Cell(3,3)==flag)
	        {
       		  setBlood(true, 4);
       		  board.setSector2Cell(3,3, 9); 
     		}
    	  }
    	  if(!board.isSectorFree(2))
    	   {
           	if(board.getSector2Cell(2,2)==flag)
     		 {
       	 	 setBlood(true,2);
       	 	 board.setSector2Cell(2,2, 9);  
     		 }
    	   }
	   if(board.getSector2Cell(1,1)==flag)
   	   {
       	   	setBlood(true, 0);
       	   	board.setSector2Cell(1,1, 9);  
    	   }
	}
  }
  // While retreating is 0, D advances like B but stops after the first one found and strikes for
  // damageD at cell 1. While it is 1, D moves from 1 toward 3 when the lane is not 1, and
  // retreating goes back to 0 once D is blocked or at cell 3. Example: D strikes at cell 1, then
  // moves to 2 and then 3, after which it advances again.
  if(retreating==0)
  {
    for(int i=3;i>0;i--)
    {
	if(board.getSector2Cell(i,i)==flag)
	{
		if(direction==0)
	 	{
		  board.setLane(1);
		  return;
	 	}
	 else
	 	{
		  board.setLane(0);
		  if(i>1)
		  {
		   if(!board.isSectorBlocked(i-1,2))
		   {
		     board.setSector2Cell((i-1),(i-1),flag);
		     board.setSector2Cell(i,i, 0);
		     return;
		   }
		  }
		  else
		  {
  		   setMessage(0); 
		   reduceEnergy(damageD);
     		   retreating=1;
		   return;
		  }       
	 	}
	}
    }
  }
  else if(retreating==1)
  {
    for(int i=1;i<4;i++)
    {
	if(board.getSector2Cell(i,i)==flag)
	{
 	   if(direction==1)
	   {	
		  board.setLane(0);
		  return;
	   }
	   else
	   {
		board.setLane(1);
		if(i<3)
		  {
		   if(!board.isSectorBlocked(i+1,2))
		   {
		     board.setSector2Cell((i+1),(i+1),flag);
		     board.setSector2Cell(i,i, 0);
		     return;
		   }
		   else
		   {
		     retreating=0; 
		     return;
		   }
		  }
		  else
		  {
		  	retreating=0; 
		  }       
	  }
	}
    }
  }

 }

public void updateEnemyF()
{
int
  flag=15,
  direction=board.getLane();
  
  if(getFiring())
  {
   if(getWeapon()==2||getWeapon()==1)
   {
    if(!board.isSectorFree(3))
    {
     if(board.getSector2Cell(3,3)==flag)
     {
        // Hits on this enemy turn 15 into 16 without setting blood.
        board.setSector2Cell(3,3,16); 
     }
    }
    if(!board.isSectorFree(2))
    {
     if(board.getSector2Cell(2,2)==flag)
     {
       board.setSector2Cell(2,2,16);  
     }
    }
	if(board.getSector2Cell(1,1)==flag)
   	{
          board.setSector2Cell(1,1,16); 
    
    	}
        
   }
   else if(getWeapon()==0)
   {
    if(board.getSector2Cell(1,1)==flag)
    {
      
      board.setSector2Cell(1,1,16);  
    }
   }
  }
  for(int i=3;i>0;i--)
  {
	if(board.getSector2Cell(i,i)==flag)
	{
  	 if(direction==0)
 	 {
	  board.setLane(1);
	 }
	 else
	 {
	  board.setLane(0);
	  if(i>1)
	  {
	   if(!board.isSectorBlocked(i-1,2))
	   {
	     board.setSector2Cell((i-1),(i-1),flag);
	     board.setSector2Cell(i,i, 0);
	     return;
	   }
	  }
	  else
	  {
	   reduceEnergy(damageF);

	   setMessage(9); 

	   // When the lane read was 1, the striking enemy becomes 16, so the scan no longer matches it
	   // and it strikes only once.
	   if(direction==1)
	   {
             board.setSector2Cell(i,i, 16); 
	   }	   
	  } 
          
	 }
	}
  }

} 

public void updateEnemyH()
{
  int
  flag=17,
  direction=board.getLane();
  
  if(getFiring())
  {
   if(getWeapon()==2||getWeapon()==1)
   {
    if(!board.isSectorFree(3))
    {
     if(board.getSector2Cell(3,3)==flag)
     {
       setBlood(true, 4);
       board.setSector2Cell(3,3, 18); 
     }
    }
    if(!board.isSectorFree(2))
    {
     if(board.getSector2Cell(2,2)==flag)
     {
       setBlood(true,2);
       board.setSector2Cell(2,2, 18);  
     }
    }
    if(board.getSector2Cell(1,1)==flag)
    {
       setBlood(true, 0);
       board.setSector2Cell(1,1, 18);  
    }
   }
   else if(getWeapon()==0)
   {
    if(board.getSector2Cell(1,1)==flag)
    {
      setBlood(true, 0);
      board.setSector2Cell(1,1, 18);  
    }
   }
  }
  for(int i=3;i>0;i--)
  {
	if(board.getSector2Cell(i,i)==flag)
	{
  	 if(direction==0)
 	 {
	  board.setLane(1);
	 }
	 else
	 {
	  board.setLane(0);
	  if(i>1)
	  {
	   if(!board.isSectorBlocked(i-1,2))
	   {
	     board.setSector2Cell((i-1),(i-1),flag);
	     board.setSector2Cell(i,i, 0);
	     return;
	   }
	  }
	  else
	  {
	   // Same as enemy B, but with code 17 turning into 18 and damageH.
	   reduceEnergy(damageH);

	   setMessage(0); 
	   retreating=1;	   
	  } 
          
	 }
	}
  }

 }



  public void drawBoard()		// draw background, board tiles and cursor
  {

int 
  len=screen.getImageWidth(37,0);

  	// The background image 37 is tiled over the whole screen in steps of its own width.
  	for(int y=0;y<(screen.height);y=y+len)
	{
 	 for(int x=0;x<(screen.width);x=x+len)
	 {
	   screen.drawImage(37,x,y);
	 }
	}
       
    len=screen.getImageWidth(5,0);

    // Only grid rows and columns 3 to 26 are drawn, shifted so cell (3,3) lands at 0,0; a value v
    // from 1 to 5 picks image (v-1)*6+5, so 3 gives 17.
    for(int y=3;y<=26;y++) //accounting for borders
    {
   	for(int x=3;x<=26;x++)
    	{
    	  if(board.grid[y][x]>=1 && board.grid[y][x]<=5)
          {

    	   	
   		screen.drawImage((board.grid[y][x]-1)*6+5,((x-3)*len),((y-3)*len));
    

          }
    	}         
    }

	// The cursor is a filled square one cell wide, using the same offset of 3 as the grid.
	screen.fillRectColor((((board.getCursorX()-3)*len)),(((board.getCursorY()-3)*len)),len,len,255,255,0);

  }

public void applyPowerUps()
{
	// These tests run in turn on cell (0,0), and each pickup clears it, so only one applies per
	// turn. 19 is never cleared and costs 70 energy on every update without suit 1, and 14 adds 50
	// energy and shows the fortune flag with no message.
	if(board.getSector2Cell(0,0)==11)
	{
          
          setMessage(2);
          addEnergy(10);             
	  board.setSector2Cell(0,0, 0);
	}

	if(board.getSector2Cell(0,0)==10)
	{
	  setMessage(1);

	  addAmmo(5);
          board.setSector2Cell(0,0,0);
	}

    	if (board.getSector2Cell(0,0)==12)
    	{
    	 setMessage(3);
    	 setKey(1);    	 
    	 board.setSector2Cell(0,0,0);
         setKey(1);
    	}

    	if (board.getSector2Cell(0,0)==20)
    	{
       	  setMessage(10); 
    	  setSuit(1);    	 
    	  board.setSector2Cell(0,0,0);
          setSuit(1);
    	}

    	if (board.getSector2Cell(0,0)==19 && getSuit()!=1)
    	{  
    	  setMessage(11); 
    	  reduceEnergy(70);
    	}

    	if(board.getSector2Cell(0,0)==14)
   	{
    	  addEnergy(50);
    	  board.setSector2Cell(0,0,0);
    	  setFortuneShown(true);
    	}
		
}

public void applyDoor()
{
    if(board.getSector2Cell(0,0)==13)
	{
      // With a key, a 1 in the cell ahead reaches the exit; otherwise the door and that cell are
      // cleared and the key is used up. Without a key only message 6 is set.
      if (getKey()==1)
      { 
	if(board.getSector2Cell(1,1)== 1)
		{
          	setExitReached(true);
		}
	else
		{     	
       	  board.setSector2Cell(0,0,0);
       	  board.setSector2Cell(1,1, 0);
     	  setKey(0);
     
		}
     }
     else
     {
    
      setMessage(6);
     }	
    } 
}

public void applyBush()
{
  if(board.getSector2Cell(1,1)==5)
  {
    // A bush ahead sets message 5 each turn, and only firing with weapon 0 clears it.
    setMessage(5);
      
    if(getFiring()&&getWeapon()==0)
    { 
      board.setSector2Cell(1,1,0); 	     
    }
  }
	
}

  public void update()
  {
   
   	// The message is reset to 100 every turn, so only rules that fire this turn leave one, and the
   	// last to call setMessage wins.
   	setMessage(100);

   	if(board.getSectorAngle()==45||board.getSectorAngle()==315) 
   	{
	  // no update while the stage sits at 45 or 315 degrees
	}
	else 
	{
	 applyPowerUps();
	 applyBush();
     // D runs before B, F and H run only while the board is active, and the door is checked last,
     // after this turn's pickups and enemy steps.
     updateEnemyD();
	
     updateEnemyB(); 

     if(board.isActive())
     {
	  updateEnemyF();
         updateEnemyH();


	}
	applyDoor();

	}
 }


public boolean checkGameOver()
{
	boolean 
          isOver=false;


	// Energy at or below 0 sets message 4 and reports game over; nothing is stopped here.
	if(getEnergy()<=0)
    {
    setMessage(4);
    isOver=true;
    
    }
    return isOver;
}

}
