package com.bellemex;

class GameState 
{

 Stage board; 
 
 BoardRenderer screen; 
 
 boolean visible, locked=false, gameOver=false, shielded, running;
 
 int energy,shieldSlot, fuel, pending,speed,phase=1,maxPhase=2,delay,level=0,bonusUnit=0,cellSize=0,target=0,threshold=0,descending=0; 
 
 public void setGameOver(boolean b)
 {
	gameOver=b;
 }

 public boolean getGameOver()
 {
	return gameOver;
 }

 public void setDelay(int i)
 {
	delay=i;
 }

 public int getDelay()
 {
	return delay; 
 }

 public void setVisible(boolean b)
 {
	visible=b;
 }

 public boolean getVisible()
 {
	return visible; 
 }

 public void setLocked(boolean b)
 {
	locked=b;
 }


  public boolean getLocked()
 {
	return locked;
 }

 public void setBoard(Stage b)
 {
	board=b;
 	screen=board.getDisplay();
 }


 public void setLevel(int a)
 {
   level=a;
	
   switch(a)
	{
	 case 0:
		cellSize=1; 
		bonusUnit=2;
		target=10;
		threshold=5;
	 	break; 
	 case 1:
		cellSize=2; 
		bonusUnit=5;
		target=25;
		threshold=12;
	 	break; 
	 case 2:
		cellSize=4; 
		bonusUnit=8;
		target=45;
		threshold=25;
	 	break; 
	}
 }
 
 public int getLevel()
 {
	return level;
 }
    
 public void setRunning(boolean b)
 {
	running=b;
	
  	if(running)
	{
	 if(getPhase()==2)
	 {
	    reduceEnergy(10);
	 }
	 if(getPhase()==1)
	 {
	   consumeFuel(1);
         }
	}
 }

 public void setEnergy(int i)
 {
  	energy=i;
 }

 public void addEnergy(int i)
 {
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

 public void setFuel(int i)
 {
    fuel=i;
 }

 public void addFuel(int i)
 {
  if(fuel<(99 -(i)))
  {
   fuel=fuel+i;	
  }
  else
  {    
    fuel=99;
  }
 }

 public void consumeFuel(int i)
 {
  if(fuel>=(0 + i))
   {
    fuel=fuel-i;	
   }
   else
   {    
     setRunning(false);
     setDelay(7); 
   }
 }

 public void setPhase(int i)
 {
   phase=i;
 }
 
 public void setPending(int i)
 {
   pending=i;
 }

public void setSpeed(int i)
{
  speed=i;  
}

  public boolean getRunning()
  {
        return  running;
  }

 
  public int getEnergy()
  {
	return energy;
  }


  public int getFuel()
  {
	return fuel;
  }


  public int getPhase()
  {
	return phase;
  }
  public int getMaxPhase()
  {
	return maxPhase;
  }

  public int getPending()
  {
	return pending;
  }

public int getSpeed()
{
  return speed;
}

public void setShield(boolean a, int b)
{
  shielded=a;
  shieldSlot=b;

}

public boolean getShielded()
{
    return   shielded;
}

public int getShieldSlot()
{  
	return shieldSlot; 
}

 public void slideDown()
 {
  int
  flag=6,
  direction=board.getLane();
  
  if(getRunning())
  {
   if(getPhase()==2||getPhase()==1)
   {
    if(!board.isSectorFree(3))
    {
     if(board.getSector2Cell(3,3)==flag)
     {
       setShield(true, 4);
       board.setSector2Cell(3,3, 7); 
     }
    }
    if(!board.isSectorFree(2))
    {
     if(board.getSector2Cell(2,2)==flag)
     {
       setShield(true,2);
       board.setSector2Cell(2,2, 7);  
     }
    }
    if(board.getSector2Cell(1,1)==flag)
    {
       setShield(true, 0);
       board.setSector2Cell(1,1, 7);  
    }
   }
   else if(getPhase()==0)
   {
    if(board.getSector2Cell(1,1)==flag)
    {
       setShield(true, 0);
       board.setSector2Cell(1,1,7);   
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
	   reduceEnergy(bonusUnit);
	   setDelay(0); 
	   descending=1;	   
	  } 
          
	 }
	}
  }

 }


public void slideUp()
 {
  int
  flag=8,
  direction=board.getLane();
	
  if(getRunning())
  {
   	if(getPhase()==2)
	{
          if(!board.isSectorFree(3))
    	  {
 	   if(board.getSector2Cell(3,3)==flag)
	        {
       		  setShield(true, 4);
       		  board.setSector2Cell(3,3, 9); 
     		}
    	  }
    	  if(!board.isSectorFree(2))
    	   {
           	if(board.getSector2Cell(2,2)==flag)
     		 {
       	 	 setShield(true,2);
       	 	 board.setSector2Cell(2,2, 9);  
     		 }
    	   }
	   if(board.getSector2Cell(1,1)==flag)
   	   {
       	   	setShield(true, 0);
       	   	board.setSector2Cell(1,1, 9);  
    	   }
	}
  }
  if(descending==0)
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
  		   setDelay(0); 
		   reduceEnergy(cellSize);
     		   descending=1;
		   return;
		  }       
	 	}
	}
    }
  }
  else if(descending==1)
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
		     descending=0; 
		     return;
		   }
		  }
		  else
		  {
		  	descending=0; 
		  }       
	  }
	}
    }
  }

 }

public void combineTiles()
{
int
  flag=15,
  direction=board.getLane();
  
  if(getRunning())
  {
   if(getPhase()==2||getPhase()==1)
   {
    if(!board.isSectorFree(3))
    {
     if(board.getSector2Cell(3,3)==flag)
     {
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
   else if(getPhase()==0)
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
	   reduceEnergy(target);

	   setDelay(9); 

	   if(direction==1)
	   {
             board.setSector2Cell(i,i, 16); 
	   }	   
	  } 
          
	 }
	}
  }

} 

public void bumpTiles()
{
  int
  flag=17,
  direction=board.getLane();
  
  if(getRunning())
  {
   if(getPhase()==2||getPhase()==1)
   {
    if(!board.isSectorFree(3))
    {
     if(board.getSector2Cell(3,3)==flag)
     {
       setShield(true, 4);
       board.setSector2Cell(3,3, 18); 
     }
    }
    if(!board.isSectorFree(2))
    {
     if(board.getSector2Cell(2,2)==flag)
     {
       setShield(true,2);
       board.setSector2Cell(2,2, 18);  
     }
    }
    if(board.getSector2Cell(1,1)==flag)
    {
       setShield(true, 0);
       board.setSector2Cell(1,1, 18);  
    }
   }
   else if(getPhase()==0)
   {
    if(board.getSector2Cell(1,1)==flag)
    {
      setShield(true, 0);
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
	   reduceEnergy(threshold);

	   setDelay(0); 
	   descending=1;	   
	  } 
          
	 }
	}
  }

 }



  public void drawBoard()		// draw background, board tiles and cursor
  {

int 
  len=screen.getImageWidth(37,0);

  	for(int y=0;y<(screen.height);y=y+len)
	{
 	 for(int x=0;x<(screen.width);x=x+len)
	 {
	   screen.drawImage(37,x,y);
	 }
	}
       
    len=screen.getImageWidth(5,0);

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

	screen.fillRectColor((((board.getCursorX()-3)*len)),(((board.getCursorY()-3)*len)),len,len,255,255,0);

  }

public void applyPowerUps()
{
	if(board.getSector2Cell(0,0)==11)
	{
          
          setDelay(2);
          addEnergy(10);             
	  board.setSector2Cell(0,0, 0);
	}

	if(board.getSector2Cell(0,0)==10)
	{
	  setDelay(1);

	  addFuel(5);
          board.setSector2Cell(0,0,0);
	}

    	if (board.getSector2Cell(0,0)==12)
    	{
    	 setDelay(3);
    	 setPending(1);    	 
    	 board.setSector2Cell(0,0,0);
         setPending(1);
    	}

    	if (board.getSector2Cell(0,0)==20)
    	{
       	  setDelay(10); 
    	  setSpeed(1);    	 
    	  board.setSector2Cell(0,0,0);
          setSpeed(1);
    	}

    	if (board.getSector2Cell(0,0)==19 && getSpeed()!=1)
    	{  
    	  setDelay(11); 
    	  reduceEnergy(70);
    	}

    	if(board.getSector2Cell(0,0)==14)
   	{
    	  addEnergy(50);
    	  board.setSector2Cell(0,0,0);
    	  setGameOver(true);
    	}
		
}

public void applyTransform()
{
    if(board.getSector2Cell(0,0)==13)
	{
      if (getPending()==1)
      { 
	if(board.getSector2Cell(1,1)== 1)
		{
          	setVisible(true);
		}
	else
		{     	
       	  board.setSector2Cell(0,0,0);
       	  board.setSector2Cell(1,1, 0);
     	  setPending(0);
     
		}
     }
     else
     {
    
      setDelay(6);
     }	
    } 
}

public void applyColorBonus()
{
  if(board.getSector2Cell(1,1)==5)
  {
    setDelay(5);
      
    if(getRunning()&&getPhase()==0)
    { 
      board.setSector2Cell(1,1,0); 	     
    }
  }
	
}

  public void update()
  {
   
   	setDelay(100);

   	if(board.getSectorAngle()==45||board.getSectorAngle()==315) 
   	{
	  // no update while the stage sits at 45 or 315 degrees
	}
	else 
	{
	 applyPowerUps();
	 applyColorBonus();
     slideUp();
	
     slideDown(); 

     if(board.isActive())
     {
	  combineTiles();
         bumpTiles();


	}
	applyTransform();

	}
 }


public boolean checkGameOver()
{
	boolean 
          isOver=false;


	if(getEnergy()<=0)
    {
    setDelay(4);
    isOver=true;
    
    }
    return isOver;
}

}
