/*
 * Simulates heat moving through a layered wall, one grid node per 5 mm from the heated face at
 * index 0 out to the outer surface at index largeMur_pas, using an explicit finite-difference step
 * of k seconds per frame. While secondes is 0, draw reads the sliders every frame, rebuilds the
 * layer sizes, the H coefficients and a linear starting profile, and waits for the start button.
 * Pressing it sets secondes to 1; flambee then imposes a fire temperature at node 0 while
 * calculerkWhdans sums stored energy. When that energy passes the slider target, or at 7200 s, the
 * wall cools through recalculertout and calculerkWhhors until 86400 s. Hourly samples go into
 * tempExterne and tempFeu and are plotted against the fixed curves tempExternePB and tempFeuPB.
 */
import processing.core.PApplet;
import processing.core.PFont;

public class Xelyx_diffusionCoeurLeger13_04 extends PApplet {

// essais graphiques d un projet de diffusion
   
float h, k;  // h est le pas d espace en mètres, k est le pas de temps en secondes.
int pasEnMm, mmEnPixel, pasEnPixel, marge;

int lB40_pas, lmat_pas, lmor_pas, lhab2_pas;
int lB40_mm,  lmat_mm, lmor_mm, lhab2_mm;
int largeMur_mm, largeur_mm;
int largeur_pas, largeMur_pas, largeMur_pix;
boolean locked;

/**
 * Current profile; index i is i steps from the heated face, followed by six nodes past the outer
 * surface.
 */
float[] TableTemperatures;
/**
 * Next-step buffer, so that every node of one step is computed from the previous step's values
 * only.
 */
float[] TableTempProvisoire;
/**
 * Reference profile for the energy sums: the starting profile, replaced by the charged profile
 * when heating ends.
 */
float[] TableTempDepart;
/**
 * Outer-surface temperature sampled once per simulated hour, indexed by hour.
 */
float[] tempExterne;
float[] tempFeu;
float[] tempFeuPB;
float[] tempExternePB;
String etat;

/**
 * Each H is h²/(k·diffusivity); its reciprocal is the weight each neighbour gets in one step.
 */
float  Hhabillage2, Hbrique, Hbriquo, Hmortier,  Hmat, Hair;
/**
 * secondes is simulated time; 0 means not started, and the start button moves it to 1.
 */
float secondes, incremental;
float kWh, kWhTir, tempSur, tempInt, valCoefEchange;
int minutes;
float heuref; // heures décimales
int heure, mn;
int e1; // emplacement 1
float tf; // temp feu

int couleur; 
PFont font16, font12,  font8;
Tirette  kWhTirette,   tempSurfaceExterne, CoefEchange,     capacitHabillage,  conductiHabillage,    capacitHabillage2,  conductiHabillage2,  epaisMat,  epaisB40, epaisMor, epaishab2, coefHeat, tempSuperficielleInt, capacitMat, conductiMat  ;
RectButton boutonGo;
  
public void setup() {
  size(900, 680);
  font16 = loadFont("Arial16.vlw");
  font12 = loadFont("Arial12.vlw");
  font8 = loadFont("Arial8.vlw");
  
   kWhTirette=new Tirette(700, 480, 160, 40, 105, "kW.h = ", 40, 1, font12);   
   tempSurfaceExterne=new Tirette(700, 510, 160, 20, 80, "t° extérieure = ", 50, 1, font12);   
   tempSuperficielleInt=new Tirette(700, 450, 160, 50, 180, "t° intérieure = ", 110, 1, font12); 
   CoefEchange=new Tirette(700, 540, 160, 4, 50, "coef d'échange = ", 15, 1, font12);  
   coefHeat=new Tirette(700, 570, 160, 0, 0.025f, "coef d'échange = ", 0.005f, 0.001f, font12);   
   epaisB40=new Tirette(30, 480, 120, 50, 180, "B40N", 65,5, font12);
   epaisMat=new Tirette(190, 480, 120, 10, 100, " Mat", 30, 10, font12);
   capacitMat=new Tirette(190, 510, 120, 10, 2300, "capacité kJ/m3/K", 100, 10, font12); 
   conductiMat=new Tirette(190, 540, 120, 0.05f, 3, "conductivé W/m/K", 0.05f, 0.05f, font12);   
   epaisMor=new Tirette(350, 480, 120, 10, 150, "mortier", 50, 10, font12);
   epaishab2=new Tirette(510, 480, 120, 10, 150, "Habillage2", 100, 10, font12);
   capacitHabillage=new Tirette(350, 510, 120, 1000, 2300, "capacité kJ/m3/K", 1650, 10, font12);   
   conductiHabillage=new Tirette(350, 540, 120, 0.5f, 3, "conductivé W/m/K", 1.15f, 0.05f, font12);  
   capacitHabillage2=new Tirette(510, 510, 120, 1000, 2300, "capacité kJ/m3/K", 2100, 10, font12);   
   conductiHabillage2=new Tirette(510, 540, 120, 0.5f, 3, "conductivé W/m/K", 1.75f, 0.05f, font12);  
       
  boutonGo = new RectButton(700, 600, 160, 60, 190, 125);
  
 initialise();  
}

public void draw() {
  background(255-couleur, 220+couleur, 220+couleur);
  if (secondes == 0) {
    fill(205, 215, 255);
    rect(10, 550, 660, 120);
    boutonGo.display();  
    CoefEchange.actualiser();  
    // Reading the sliders only before the start freezes every parameter for the whole run.
    kWhTirette.actualiser(); kWhTir = kWhTirette.getValeur();
    tempSurfaceExterne.actualiser(); tempSur = tempSurfaceExterne.getValeur();
    tempSuperficielleInt.actualiser(); tempInt = tempSuperficielleInt.getValeur();
    coefHeat.actualiser();
    epaisMat.actualiser(); lmat_mm = PApplet.parseInt(epaisMat.getValeur()); lmat_pas = PApplet.parseInt(epaisMat.getValeur()/pasEnMm);
    epaisB40.actualiser(); lB40_mm = PApplet.parseInt(epaisB40.getValeur()); lB40_pas = PApplet.parseInt(epaisB40.getValeur()/pasEnMm);
    epaisMor.actualiser(); lmor_mm = PApplet.parseInt(epaisMor.getValeur()); lmor_pas = PApplet.parseInt(epaisMor.getValeur()/pasEnMm);
    epaishab2.actualiser(); lhab2_mm = PApplet.parseInt(epaishab2.getValeur()); lhab2_pas = PApplet.parseInt(epaishab2.getValeur()/pasEnMm);
    largeMur_mm =  lmat_mm + lB40_mm + lmor_mm + lhab2_mm;
    largeur_mm = largeMur_mm + 30;
    // The extra 30 mm gives six nodes past the wall, the same six that initialise fills. At slider
    // maxima the wall is 580 mm, so 116 steps plus 6, which stays under the 200-entry arrays.
    largeur_pas = largeur_mm/pasEnMm;  
    largeMur_pas= largeMur_mm/pasEnMm;  
    largeMur_pix= largeMur_mm*mmEnPixel; 
    valCoefEchange=CoefEchange.getValeur();
    Hair=h*h/k/ valCoefEchange;  //  valeur du coef d'échange 
    capacitHabillage.actualiser();  conductiHabillage.actualiser(); capacitHabillage2.actualiser();  conductiHabillage2.actualiser(); 
    capacitMat.actualiser();  conductiMat.actualiser(); 
    // Diffusivity is conductivity over volumetric capacity, with kJ converted to J. With the
    // defaults 0.05 / (100*1000) = 5e-7, so Hmat = 10. Each H is held at 2 or above, the limit
    // under which the explicit step in recalculer oscillates.
    Hmat=max(2, h*h/k/ (conductiMat.getValeur()/ (capacitMat.getValeur()*1000.0f) ));
    Hmortier=max(2, h*h/k/ (conductiHabillage.getValeur()/ (capacitHabillage.getValeur()*1000.0f) ));
    Hhabillage2=max(2, h*h/k/ (conductiHabillage2.getValeur()/ (capacitHabillage2.getValeur()*1000.0f) ));
    tempExterne[0] = tempSur;
   initialise();   // les TableTemperatures sont recalculées selon un profil linéaire

    // The button is polled only here, so it has no effect once the run has begun.
    actualiserBouton(mouseX, mouseY);  
  } 
  else {
    modifierTemps();
    afficherDonnees();
    // Heating lasts until 7200 s unless calculerkWhdans jumps secondes to 7200 earlier, once the
    // target energy is reached.
    if (secondes<7200) {
      flambee();
    } 
    else {
      couleur = 0;
      // After 86400 s the profile stops changing, but drawing continues.
      if (secondes<86400) recalculertout();
    }
  }

  dessiner();
  montrertempExterne();
  delay(50);
}

public void afficherDonnees() {
  montrerTempFeu();
  textFont(font12);
  text("epaisseur B40N      = " +lB40_mm+ " mm", 660, 465);
  text("epaisseur mat       = " +lmat_mm+ " mm", 660, 480);
  text("epaisseur hab1       = " +lmor_mm+ " mm", 660, 495);
  text("capacité th hab1     = " +capacitHabillage.getValeur()+ " kJ/m3/K", 660, 510);
  text("conductivité hab1    = " +conductiHabillage.getValeur()+ " W/m/K", 660, 525);
  text("épaisseur Habillage2     = " +epaishab2.getValeur()+ " mm", 660, 540);
  text("capacité Habillage2     = " +capacitHabillage2.getValeur()+ " kJ/m3/K", 660, 555);
  text("conductivité Habillage2    = " +conductiHabillage2.getValeur()+ " W/m/K", 660, 570);

  text("coef de transfert  =  "+valCoefEchange+" W/m2/K", 660, 585);
  text("temperature ext hab = " +tempSur+ " degrés", 660, 600);
  text("kiloWattheures     = " +kWhTir+ " kW.h", 660, 615);
}

public void actualiserBouton(int x, int y) {
  boutonGo.update();
  if (boutonGo.pressed()) secondes = 1;
}


public void modifierTemps() {
  // A sample is stored only when the integer hour grows, so after the jump to 7200 s the first
  // sample is at hour 2. The heated-face sample starts at hour 2, where cooling begins.
  if (secondes < 86400 ) {
    secondes += k;
    minutes = PApplet.parseInt(secondes/60);
    heuref = secondes/3600;
    if (PApplet.parseInt(heuref) > heure) {
      heure = PApplet.parseInt(heuref);
      tempExterne[heure] = TableTemperatures[largeMur_pas];
      if (heure>1) {
        tempFeu[heure] = TableTemperatures[0];
      }
    }
    // The minutes are counted within the current hour, for the clock display.
    mn = minutes - 60*heure;
  }
}


 /**
  * Called from the constructor, so the arrays exist before setup and draw use them. With h =
  * 0.005, pasEnMm is 5 and pasEnPixel is 10.
  */
 private void initialiserValeurs() {
   h = 0.005f; // en mètre
  k = 5; // secondes
  pasEnMm = PApplet.parseInt(h*1000); // en mm
  mmEnPixel = 2;
  pasEnPixel = pasEnMm*mmEnPixel;
  marge = 30;
  locked = false;

  TableTemperatures = new float[200];
  TableTempProvisoire = new float[200];
  TableTempDepart = new float[200];
  tempExterne = new float [25];
  tempFeu = new float [25];
  tempFeuPB = new float[] { 
    412, 283, 238, 215, 202, 193, 185, 176, 167, 159, 148, 142, 137, 132, 127, 122, 118, 114, 110, 107, 103, 99, 95
  }; 
  tempExternePB = new float[] { 
    49, 55.5f, 64, 68.5f, 70.5f, 69.5f, 68.8f, 68, 67.1f, 66.3f, 65.5f, 64, 62.5f, 61, 59.5f, 58, 56, 55, 54, 53, 51.5f, 50, 49
  };

  // Defaults before the sliders take over: Hhabillage2 = 0.000025/5/1.6e-6 = 3.125. Hbrique = 6.25
  // is never recomputed from a slider.
  Hhabillage2=h*h/k/1.6e-6f;
  Hbrique=h*h/k/8.0e-7f;
  Hbriquo=h*h/k/7.0e-7f;
  Hmortier=h*h/k/7.0e-7f;
  Hmat=h*h/k/8.0e-8f;
  Hair=h*h/k/1.5e-7f;

  secondes = 0;
   heure = 0;
 couleur=20;

 
 }

  public Xelyx_diffusionCoeurLeger13_04() { 
  initialiserValeurs();
     

}

/**
 * Nodes 0 up to largeMur_pas-1 fall linearly from tempInt to tempSur, then six nodes fall from
 * tempSur to 20. With defaults 110 and 50 and 49 steps, each step drops about 1.22 degrees, and
 * the outer nodes read 50, 44, 38, 32, 26, 20.
 */
public void initialise() {
 for (int i=0; i<largeMur_pas; i++) {
    TableTemperatures[i] = tempInt - i*(tempInt-tempSur)/largeMur_pas;
    TableTempDepart[i]=TableTemperatures[i];
  } 
  for (int i=0; i<6; i++) {
    TableTemperatures[i+largeMur_pas] = tempSur - (tempSur-20)/5*i;
    TableTempDepart[i+largeMur_pas]=TableTemperatures[i+largeMur_pas];
  }
}



public void dessiner() {
  fill(255);
  rect(marge, 0, largeMur_pix, 450);
  textFont(font16);
  axes();

  // The y axis is 1 pixel per degree from the 450 baseline; each segment joins node i to node i+1,
  // so the last point is the outer surface.
  for (int i=0; i<largeMur_pas; i++) {
    stroke(0);
    line(marge+i*pasEnPixel, 450-TableTemperatures[i], marge+(1+i)*pasEnPixel, 450-TableTemperatures[i+1]);
  }
  textFont(font16);
  fill(0);
  text("THELYX  : la  Diffusion thermique dans le coeur et l'habillage", 290, 30);
  textFont(font16);
  fill(150, 102, 43);
  text("http://www.diffusion-thermique.example   le coeur léger", 340, 45);
  text("t°à 0mm    = "+TableTemperatures[0], 4+marge, 440-TableTemperatures[0]);
  text("température de surface  = "+TableTemperatures[largeMur_pas], 220, 570);
  textFont(font16);
  if (heure<2) {
    text("accumumulation : "+kWh + " kWh ", marge+30, 430);
  }
  else {
    text("diffusion : "+kWh + " kWh ", marge+70, 430);
  }
  fill(0, 102, 200);
  text(heure + " heure(s) " + mn +" minute(s) ", marge+350, 430);
}

/**
 * Explicit three-point update: each neighbour contributes 1/coef and the node keeps 1-2/coef.
 * Nodes debut-1 and fin+1 must exist, and a one-step layer gives an empty range.
 */
public void recalculer(float coef, int debut, int fin) {
  for (int i = debut; i <=fin; i++) {  
    TableTempProvisoire[i] = TableTemperatures[i+1]/coef + TableTemperatures[i]*(1-2/coef) + TableTemperatures[i-1]/coef;
  }
}

/**
 * Before 3600 s the fire temperature rises from 110 to 500, since sin² of (secondes/7200)·π
 * reaches 1 at 3600 s. Both buffers get it, so node 0 is held fixed through the copy in
 * recalculertout.
 */
public void flambee() {
 if (secondes<3600) {
    tf = 110+390*sq(sin(secondes/7200.0f*3.14f));
      
  }
 else tf = 500;
  TableTemperatures[0] = tf;
  TableTempProvisoire[0] = tf;  
  recalculertout();
}

public void recalculertout(){
 e1=lB40_pas;  recalculer(Hbrique, 1, e1-1); // la brique réfractaire
 // Each interface node weighs a neighbour with that neighbour's own layer H, so it sits between
 // the two diffusivities.
 TableTempProvisoire[e1] = TableTemperatures[e1+1]/Hmat + TableTemperatures[e1]*(1-1/Hbrique -1/Hmat) + TableTemperatures[e1-1]/Hbrique; // interface entre brique et mat
 
 recalculer (Hmat, e1+1, e1+lmat_pas-1) ; // mat furane
 e1=lB40_pas+lmat_pas;  TableTempProvisoire[e1] = TableTemperatures[e1+1]/Hmortier + TableTemperatures[e1]*(1-1/Hmortier -1/Hmat) + TableTemperatures[e1-1]/Hmat;  // entre mat furane et mortier
 
 recalculer (Hmortier, e1+1,   e1+lmor_pas-1) ; // mortier
 e1=lB40_pas+lmat_pas+ lmor_pas; TableTempProvisoire[e1] = TableTemperatures[e1+1]/Hhabillage2 + TableTemperatures[e1]*(1-1/Hmortier -1/Hhabillage2) + TableTemperatures[e1-1]/Hmortier; // interface mortier blocs
  recalculer (Hhabillage2, e1+1, e1+lhab2_pas-1) ; // blocs
  
 e1=lB40_pas+lmat_pas+lmor_pas+lhab2_pas;  
 // The surface node is set from its inner neighbour minus a drop toward 20 degrees. With the
 // defaults 15·0.005/1.75 ≈ 0.043, a surface at 80 sits about 2.6 degrees below its neighbour.
 TableTempProvisoire[e1] = TableTemperatures[e1-1]-valCoefEchange*h*(TableTemperatures[e1]-20)/(conductiHabillage2.getValeur());   //coef d'échange sur la surface extérieure de l'habillage2
 // After heating, the heated face no longer follows tf and relaxes through calculerTemperature0.
 if (secondes>=7200)TableTempProvisoire[0]= calculerTemperature0(TableTemperatures[1], TableTemperatures[0]);
 
 incremental = 0;
 // The copy happens only after every node is computed, so no update reads a value from the same
 // step.
 for (int i=0; i<largeur_pas; i++) {
 TableTemperatures [i] = TableTempProvisoire[i];  
  }
 if (secondes<7200)calculerkWhdans(); else calculerkWhhors();
 

  
}

/**
 * Mirrors calculerkWhdans with the sign reversed: the energy released since the charged profile
 * was stored.
 */
public void calculerkWhhors() {
 incremental = 0;
  for (int i=0; i<lB40_pas; i++) {
    incremental += TableTempDepart[i]-TableTemperatures[i];
  }
  // The brick uses the fixed factor 0.569 where the other layers use their capacity slider divided
  // by 3600, which turns kJ into kWh.
  kWh = incremental*0.569f *h*8.0f;
  incremental = 0;
  for (int i=lB40_pas; i<lB40_pas+lmat_pas+lmor_pas; i++) {
    // Nodes before lB40_pas+lmat_pas are mat and use its capacity; the rest of this range is the
    // mortar layer.
    incremental += (TableTempDepart[i]-TableTemperatures[i]) *(i<lB40_pas+lmat_pas ? capacitMat : capacitHabillage).getValeur();
  }
  kWh += incremental /3600.0f *8.0f*h ;
  incremental = 0;
  for (int i=lB40_pas+lmat_pas+lmor_pas; i<largeMur_pas; i++) {
    incremental += TableTempDepart[i]-TableTemperatures[i];
  }
  kWh += incremental *capacitHabillage2.getValeur()/3600.0f *8.0f*h ;
  
  // Truncates to one decimal: 12.37 becomes 12.3.
  kWh = PApplet.parseInt(kWh*10) /10.0f;
  
}

public void calculerkWhdans() {  
  incremental = 0;
  for (int i=0; i<lB40_pas; i++) {
    incremental += TableTemperatures[i]- TableTempDepart[i];  
  }
  kWh = incremental *0.569f *h*8.0f;
  incremental = 0;
  for (int i=lB40_pas; i<lB40_pas+lmat_pas+lmor_pas; i++) {
    incremental += (TableTemperatures[i]-TableTempDepart[i]) *(i<lB40_pas+lmat_pas ? capacitMat : capacitHabillage).getValeur();
  }
  kWh += incremental /3600.0f *8.0f*h ;
  incremental = 0;
  for (int i=lB40_pas+lmat_pas+lmor_pas; i<largeMur_pas; i++) {
    incremental += TableTemperatures[i]-TableTempDepart[i];
  }
  kWh += incremental *capacitHabillage2.getValeur()/3600.0f *8.0f*h ; 
  
  kWh = PApplet.parseInt(kWh*10) /10.0f;
  
  // Passing the target ends heating by forcing secondes to 7200. The charged profile becomes the
  // reference, so later sums count only what is released.
  if (kWh> kWhTir) {
    secondes = 7200;
    tempExterne[2] = TableTemperatures[largeMur_pas];
    for (int i=0; i<largeur_pas; i++) {
      TableTempDepart[i] = TableTemperatures[i] ;
    }
    return;
  } 
 
}

public void axes() {
  stroke (150);

  line(marge,450,marge+largeMur_pix,450);
  line(marge,400,marge+largeMur_pix,400);
  line(marge,400,marge+largeMur_pix,400);
  line(marge,350,marge+largeMur_pix,350);
  line(marge,300,marge+largeMur_pix,300);
  line(marge,250,marge+largeMur_pix,250);
  line(marge,200,marge+largeMur_pix,200);
  line(marge,150,marge+largeMur_pix,150);
  line(marge,100,marge+largeMur_pix,100);
  line(marge,50,marge+largeMur_pix,50);
  line(marge,0,marge+largeMur_pix,0);
  
  line(marge,0,marge,450);
  line(marge+largeMur_pix,0,marge+largeMur_pix,450);
  
  textFont(font8);
  fill (50);
  // Lower chart grid: 1 pixel per degree upward from y = 650, labelled 0 to 70.
  for (int i = 0 ; i<80 ;i+=10) {
  line(marge,650-i,marge+580,650-i);    

  text(" "+i,marge+580,654 -i);
  text(" "+i,marge-10,654 -i);
  } 

  // Vertical lines mark layer boundaries at 2 pixels per mm.
  line(marge+lB40_mm*mmEnPixel,0,marge+lB40_mm*mmEnPixel,450);
  line(marge+(lB40_mm+lmat_mm)*mmEnPixel,0,marge+(lB40_mm+lmat_mm)*mmEnPixel,450);
  line(marge+(lB40_mm+lmat_mm+lmor_mm)*mmEnPixel,0,marge+(lB40_mm+lmat_mm+lmor_mm)*mmEnPixel,450);
  
  fill (255,0,0);
  textFont(font12);
  // Temperature labels 0 to 450 every 50 pixels, matching the 1 pixel per degree profile.
  for ( int i=0;i<10;i++) {
    int valeur=i*50;
    text(" "+valeur,marge-25,455-i*50);
    text(" "+valeur,marge+largeMur_pix,455-i*50);
  } 
}


public void montrertempExterne() {
  stroke (0,0,255);
  // Starts at hour 2, where cooling begins, with 24 pixels per hour.
  for (int i = 0; i <heure-2; i++) {
    line( marge+24*i, 650-tempExterne[i+2], marge+24*(i+1), 650-tempExterne[i+3]  );
  } 
  stroke (255,0,0);
  // Reads indices 0 to 22, all 23 reference points.
  for (int i = 0; i <22; i++) {
    line( marge+24*i, 650-tempExternePB[i], marge+24*(i+1), 650-tempExternePB[i+1]  );
  } 
}

public void montrerTempFeu() {  
  textFont(font8);
  fill (50);
  // Upper chart scale: y = 540-(T-70)/3, so the labels step 30 degrees every 10 pixels; 412 plots
  // at y = 426.
  for (int i = 0; i<=8; i++) {   
    stroke(255);    
    line(marge,540-i*10,marge+580,540-i*10);
    int temperature=70+i*30;
    text(" "+temperature,marge+580,544-i*10);
    text(" "+temperature,marge-16,544-i*10);
  } 
  stroke(255, 0, 0);
  for (int i = 0; i <22; i++) {
    line( marge+24*i, 540-(-70+tempFeuPB[i])/3, marge+24*(i+1), 540-(-70+tempFeuPB[i+1])/3  );
  } 
  stroke(0, 0, 255);
  for (int i = 2; i <heure; i++) {
    line( marge+24*(i-2), 540-(-70+tempFeu[i])/3, marge+24*(i-1), 540-(-70+tempFeu[i+1])/3  );
  }
  
}

/**
 * Example: face 300, neighbour 280, coefHeat 0.005 gives 285+14+0.005 = 299.005.
 */
public float calculerTemperature0(float tempVoisine, float tempCourante) {
  return 0.95f*tempCourante + 0.05f*tempVoisine + coefHeat.getValeur();
}

/**
 * Horizontal slider: the value is valmin plus knob offset times coef, in value units per pixel.
 */
public class Tirette {
  float xpos, xbut, longueur; 
  int x, y, couleur1, couleur2;
  float valmin, valmax, coef, valeur, precision;
  String titre; 
  boolean survol, drag; 
  PFont lafonte;

  public void actualiser() {
 
    // A drag ends only when the mouse is released, so the knob keeps following even if the cursor
    // leaves its 20-pixel hit box.
    if (mousePressed == false & drag) {
      drag = false;
    }
    survol = ( (mouseX > xpos-10) & (mouseX < xpos + 10) & (mouseY > y-10) & (mouseY < y +10) );
    drag =  (drag | (survol & mousePressed) );
    if (drag) xbut = constrain(mouseX, x, x+longueur); 
    // The knob moves 1/1.2 of the remaining gap each frame, easing toward xbut.
    xpos += (xbut - xpos)/1.2f; 
    calculer();
    dessinerbarre();
  }

 public void calculer() {
    valeur = valmin + (xpos-x)*coef;  
    // Snaps to a multiple of precision: 67.4 with precision 5 gives round(13.48) = 13, so 65.
    valeur = Math.round(valeur/precision)*precision;
  }

  public  float getValeur() {  
    return valeur ;
  }

  public void setValeur(float valeurSaisie) {
    xpos = x+(valeurSaisie - valmin)/coef;
    xbut=xpos;
  }
  
  public void dessinerbarre() {
    stroke(couleur1);
    fill (160, 140, 230);
    rect (x, y-3, xpos-x, 6);
    fill(255);
    rect(xpos, y-1, longueur + x - xpos, 2);
    fill(couleur1);
    textFont(lafonte);
    text (titre+" = "+valeur, x, y-7);
  }
  
  public void setposition( float position) {
    // Unlike setValeur, this truncates the knob position to a whole pixel.
    xpos = (int) ( (position - valmin)/coef + x);
    xbut=xpos;  
 }
 
  public Tirette(int x, int y, float longueur, float valmin, float valmax, String titre, float valeur, float precision, PFont lafonte) {
    this.x = x; 
    this.y=y;
    survol = drag = false;
    this.longueur  = longueur;    
    this.valmin  = valmin;
    this.valmax = valmax;
    // Example: epaisB40 spans 130 units over 120 pixels, so coef ≈ 1.083 and 65 puts the knob near
    // x = 43.9.
    coef = (valmax - valmin)/longueur;  
    xpos = x + (valeur - valmin)/coef;
    println (coef + " //////    "+xpos);
    xbut = x + (valeur - valmin)/coef;  
    this.titre = titre;
    this.valeur = valeur;
    this.precision = precision;
    this.lafonte=lafonte; 
  }
} 

class RectButton extends Button {

  /**
   * overRect is true only when the mouse is down inside the rectangle, so a hover alone does not
   * count.
   */
  public boolean over() { 
    if ( overRect(x, y, xsize, ysize) ) {   
      over = true;  
      return true;
    } 
    else {
      over = false;    
      return false;
    }
  } 

  public void display() {
    stroke(50, 50, 255);
    fill(currentcolor);
    rect(x, y, xsize, ysize);
    fill(155, 150, 255);  
    // decale is 1 when hovering without a press, shifting the inner face by one pixel.
    rect(x+4+decale, y+4+decale, xsize -8, ysize -8);
    fill(255, 0, 0);
    textFont(font16);
    // The label is drawn twice, one pixel apart, red then white, to give a shadow.
    text("start", x+xsize/2-16, y+ysize/2+3);
    fill(255);
    text("start", x+xsize/2-17, y+ysize/2+4);
  }

  RectButton(int x, int y, int xsize, int ysize, int basecolor, int highlightcolor) {    
    this.x = x;
    this.y = y;
    this.xsize = xsize;
    this.ysize = ysize;
    this.basecolor = basecolor;
    this.highlightcolor = highlightcolor;
    currentcolor = basecolor;
  }
} 

class Button {
  int x, y;
  int xsize, ysize;
  int basecolor, highlightcolor;
  int currentcolor;
  boolean over;
  boolean pressed;   
  int decale;

  public void update() {
    if (over())  currentcolor = highlightcolor;   
    else  currentcolor = basecolor;  
  }

  /**
   * Returns the state cached by the last over() call through update(), so update must run first.
   * It also sets the sketch's locked flag.
   */
  public boolean pressed() { 
    if (over) {
      locked = true;  
      return true;
    } 
    else {  
      locked = false;    
      return false;
    }
  }

  public boolean over() { 
    return true; 
  }

 
  /**
   * Sets decale as a side effect, which display uses for the hover offset.
   */
  public  boolean   overRect(int apx, int apy, int aLargeur, int aHauteur) {
    if (mouseX >= apx && mouseX <= apx+aLargeur &&  mouseY >= apy && mouseY <= apy+aHauteur) {
      if (mousePressed) {
        decale = 0;
        return true;
      }
      decale = 1;     
      return false;
    } 
    else {   
      decale = 0; 
      return false;
    }
  }

  public  boolean   overCircle(int cx, int cy, int diametre) {
    float distance = dist(cx, cy, mouseX, mouseY);
    // diametre/2 is integer division, so odd diameters round the radius down.
    if (distance < diametre/2) { 
      return true;
    }
    else { 
      return false;
    }
  }

   private void initialiserEtat() {
    over= false;
    pressed= false;  
    decale=0;
   
  }

 Button() { 
    initialiserEtat();
  }
 } 

 
static public void main(String args[]) {
    // Launches the sketch by its class name.
    PApplet.main(new String[] { "Xelyx_diffusionCoeurLeger13_04" });
  }

}
