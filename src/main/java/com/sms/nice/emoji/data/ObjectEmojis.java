package com.sms.nice.emoji.data;

/**
 * Static table of one emoji category; entries are created once, when the class is initialised.
 */
public class ObjectEmojis {

    /**
     * Mixes single-char entries such as 0x260E with supplementary ones such as 0x1F4F1, which take
     * two chars each. New entries above 0xFFFF must use fromCodePoint, since a char cast truncates
     * them. Distinct code points with the same label, such as 0x1F366 and 0x1F368, are still
     * separate entries because equality compares the strings.
     */
    public static final Emojicon[] emojis = {
            Emojicon.fromCodePoint(0x1F38D), // pine decoration
            Emojicon.fromCodePoint(0x1F49D), // heart with ribbon
            Emojicon.fromCodePoint(0x1F38E), // japanese dolls
            Emojicon.fromCodePoint(0x1F392), // school satchel
            Emojicon.fromCodePoint(0x1F393), // graduation cap
            Emojicon.fromCodePoint(0x1F38F), // carp streamer
            Emojicon.fromCodePoint(0x1F386), // fireworks
            Emojicon.fromCodePoint(0x1F387), // firework sparkler
            Emojicon.fromCodePoint(0x1F390), // wind chime
            Emojicon.fromCodePoint(0x1F391), // moon viewing ceremony
            Emojicon.fromCodePoint(0x1F383), // jack-o-lantern
            Emojicon.fromCodePoint(0x1F47B), // ghost
            Emojicon.fromCodePoint(0x1F385), // father christmas
            Emojicon.fromCodePoint(0x1F384), // christmas tree
            Emojicon.fromCodePoint(0x1F381), // wrapped present
            Emojicon.fromCodePoint(0x1F38B), // tanabata tree
            Emojicon.fromCodePoint(0x1F389), // party popper
            Emojicon.fromCodePoint(0x1F38A), // confetti ball
            Emojicon.fromCodePoint(0x1F388), // balloon
            Emojicon.fromCodePoint(0x1F38C), // crossed flags
            Emojicon.fromCodePoint(0x1F52E), // crystal ball
            Emojicon.fromCodePoint(0x1F3A5), // movie camera
            Emojicon.fromCodePoint(0x1F4F7), // camera
            Emojicon.fromCodePoint(0x1F4F9), // video camera
            Emojicon.fromCodePoint(0x1F4FC), // videocassette
            Emojicon.fromCodePoint(0x1F4BF), // optical disc
            Emojicon.fromCodePoint(0x1F4C0), // dvd
            Emojicon.fromCodePoint(0x1F4BD), // minidisc
            Emojicon.fromCodePoint(0x1F4BE), // floppy disk
            Emojicon.fromCodePoint(0x1F4BB), // personal computer
            Emojicon.fromCodePoint(0x1F4F1), // mobile phone
            Emojicon.fromChar((char) 0x260E), // black telephone
            Emojicon.fromCodePoint(0x1F4DE), // telephone receiver
            Emojicon.fromCodePoint(0x1F4DF), // pager
            Emojicon.fromCodePoint(0x1F4E0), // fax machine
            Emojicon.fromCodePoint(0x1F4E1), // satellite antenna
            Emojicon.fromCodePoint(0x1F4FA), // television
            Emojicon.fromCodePoint(0x1F4FB), // radio
            Emojicon.fromCodePoint(0x1F508), // speaker
            Emojicon.fromCodePoint(0x1F509), // speaker with one sound wave
            Emojicon.fromCodePoint(0x1F50A), // speaker with three sound waves
            Emojicon.fromCodePoint(0x1F507), // speaker with cancellation stroke
            Emojicon.fromCodePoint(0x1F514), // bell
            Emojicon.fromCodePoint(0x1F515), // bell with cancellation stroke
            Emojicon.fromCodePoint(0x1F4E2), // public address loudspeaker
            Emojicon.fromCodePoint(0x1F4E3), // cheering megaphone
            Emojicon.fromChar((char) 0x23F3), // hourglass with flowing sand
            Emojicon.fromChar((char) 0x231B), // hourglass
            Emojicon.fromChar((char) 0x23F0), 	// alarm clock
            Emojicon.fromChar((char) 0x231A), // watch
            Emojicon.fromCodePoint(0x1F513), // open lock
            Emojicon.fromCodePoint(0x1F512), // lock
            Emojicon.fromCodePoint(0x1F50F), // lock with ink pen
            Emojicon.fromCodePoint(0x1F510), // closed lock with key
            Emojicon.fromCodePoint(0x1F511), // key
            Emojicon.fromCodePoint(0x1F4A1), // electric light bulb
            Emojicon.fromCodePoint(0x1F526), // flashlight
            Emojicon.fromCodePoint(0x1F506), // high brightness symbol
            Emojicon.fromCodePoint(0x1F505), // low brightness symbol
            Emojicon.fromCodePoint(0x1F50C), // electric plug
            Emojicon.fromCodePoint(0x1F50B), 	// battery
            Emojicon.fromCodePoint(0x1F50D), // left-pointing magnifying glass
            Emojicon.fromCodePoint(0x1F50E), // right-pointing magnifying glass
            Emojicon.fromCodePoint(0x1F6C1), // bathtub
            Emojicon.fromCodePoint(0x1F6C0), // bath
            Emojicon.fromCodePoint(0x1F6BF), 	// shower
            Emojicon.fromCodePoint(0x1F6BD), // toilet
            Emojicon.fromCodePoint(0x1F527), // wrench
            Emojicon.fromCodePoint(0x1F529), // nut and bolt
            Emojicon.fromCodePoint(0x1F528), // hammer
            Emojicon.fromCodePoint(0x1F6AA), // door
            Emojicon.fromCodePoint(0x1F6AC), // smoking symbol
            Emojicon.fromCodePoint(0x1F4A3), // bomb
            Emojicon.fromCodePoint(0x1F52B), // pistol
            Emojicon.fromCodePoint(0x1F52A), // hocho
            Emojicon.fromCodePoint(0x1F48A), // pill
            Emojicon.fromCodePoint(0x1F489), // syringe
            Emojicon.fromCodePoint(0x1F4B0), // money bag
            Emojicon.fromCodePoint(0x1F4B4), // banknote with yen sign
            Emojicon.fromCodePoint(0x1F4B5), // banknote with dollar sign
            Emojicon.fromCodePoint(0x1F4B7), // banknote with pound sign
            Emojicon.fromCodePoint(0x1F4B6), // banknote with euro sign
            Emojicon.fromCodePoint(0x1F4B3), 	// credit card
            Emojicon.fromCodePoint(0x1F4B8), // money with wings
            Emojicon.fromCodePoint(0x1F4F2), // mobile phone with rightwards arrow at left
            Emojicon.fromCodePoint(0x1F4E5), // inbox tray
            Emojicon.fromCodePoint(0x1F4E4), // outbox tray
            Emojicon.fromCodePoint(0x1F4E7), 	// e-mail symbol
            Emojicon.fromChar((char) 0x2709), // envelope
            Emojicon.fromCodePoint(0x1F4E9), // envelope with downwards arrow above
            Emojicon.fromCodePoint(0x1F4E8), 	// incoming envelope
            Emojicon.fromCodePoint(0x1F4EF), // postal horn
            Emojicon.fromCodePoint(0x1F4EB), // closed mailbox with raised flag
            Emojicon.fromCodePoint(0x1F4EA), // closed mailbox with lowered flag
            Emojicon.fromCodePoint(0x1F4EC), 	// open mailbox with raised flag
            Emojicon.fromCodePoint(0x1F4ED), // open mailbox with lowered flag
            Emojicon.fromCodePoint(0x1F4EE), // postbox
            Emojicon.fromCodePoint(0x1F4E6), // package
            Emojicon.fromCodePoint(0x1F4DD), // memo
            Emojicon.fromCodePoint(0x1F4C4), // page facing up
            Emojicon.fromCodePoint(0x1F4C3), // page with curl
            Emojicon.fromCodePoint(0x1F4D1), // bookmark tabs
            Emojicon.fromCodePoint(0x1F4CA), // bar chart
            Emojicon.fromCodePoint(0x1F4C8), // chart with upwards trend
            Emojicon.fromCodePoint(0x1F4C9), // chart with downwards trend
            Emojicon.fromCodePoint(0x1F4DC), // scroll
            Emojicon.fromCodePoint(0x1F4CB), // clipboard
            Emojicon.fromCodePoint(0x1F4C5), // calendar
            Emojicon.fromCodePoint(0x1F4C6), // tear-off calendar
            Emojicon.fromCodePoint(0x1F4C7), // card index
            Emojicon.fromCodePoint(0x1F4C1), // file folder
            Emojicon.fromCodePoint(0x1F4C2), // open file folder
            Emojicon.fromChar((char) 0x2702), // black scissors
            Emojicon.fromCodePoint(0x1F4CC), // pushpin
            Emojicon.fromCodePoint(0x1F4CE), // paperclip
            Emojicon.fromChar((char) 0x2712), // black nib
            Emojicon.fromChar((char) 0x270F), // pencil
            Emojicon.fromCodePoint(0x1F4CF), // straight ruler
            Emojicon.fromCodePoint(0x1F4D0), // triangular ruler
            Emojicon.fromCodePoint(0x1F4D5), // closed book
            Emojicon.fromCodePoint(0x1F4D7), // green book
            Emojicon.fromCodePoint(0x1F4D8), // blue book
            Emojicon.fromCodePoint(0x1F4D9), // orange book
            Emojicon.fromCodePoint(0x1F4D3), // notebook
            Emojicon.fromCodePoint(0x1F4D4), // notebook with decorative cover
            Emojicon.fromCodePoint(0x1F4D2), // ledger
            Emojicon.fromCodePoint(0x1F4DA), // books
            Emojicon.fromCodePoint(0x1F4D6), // open book
            Emojicon.fromCodePoint(0x1F516), // bookmark
            Emojicon.fromCodePoint(0x1F4DB), // name badge
            Emojicon.fromCodePoint(0x1F52C), // microscope
            Emojicon.fromCodePoint(0x1F52D), // telescope
            Emojicon.fromCodePoint(0x1F4F0), 	// newspaper
            Emojicon.fromCodePoint(0x1F3A8), // artist palette
            Emojicon.fromCodePoint(0x1F3AC), // clapper board
            Emojicon.fromCodePoint(0x1F3A4), // microphone
            Emojicon.fromCodePoint(0x1F3A7), // headphone
            Emojicon.fromCodePoint(0x1F3BC), // musical score
            Emojicon.fromCodePoint(0x1F3B5), // musical note
            Emojicon.fromCodePoint(0x1F3B6), // multiple musical notes
            Emojicon.fromCodePoint(0x1F3B9), // musical keyboard
            Emojicon.fromCodePoint(0x1F3BB), 	// violin
            Emojicon.fromCodePoint(0x1F3BA), // trumpet
            Emojicon.fromCodePoint(0x1F3B7), // saxophone
            Emojicon.fromCodePoint(0x1F3B8), // guitar
            Emojicon.fromCodePoint(0x1F47E), // alien monster
            Emojicon.fromCodePoint(0x1F3AE), // video game
            Emojicon.fromCodePoint(0x1F0CF), // playing card black joker
            Emojicon.fromCodePoint(0x1F3B4), // flower playing cards
            Emojicon.fromCodePoint(0x1F004), // mahjong tile red dragon
            Emojicon.fromCodePoint(0x1F3B2), 	// game die
            Emojicon.fromCodePoint(0x1F3AF), // direct hit
            Emojicon.fromCodePoint(0x1F3C8), // american football
            Emojicon.fromCodePoint(0x1F3C0), // basketball and hoop
            Emojicon.fromChar((char) 0x26BD), 	// soccer ball
            Emojicon.fromChar((char) 0x26BE), // baseball
            Emojicon.fromCodePoint(0x1F3BE), // tennis racquet and ball
            Emojicon.fromCodePoint(0x1F3B1), // pool 8 ball
            Emojicon.fromCodePoint(0x1F3C9), // rugby football
            Emojicon.fromCodePoint(0x1F3B3), // bowling
            Emojicon.fromChar((char) 0x26F3), // flag in hole
            Emojicon.fromCodePoint(0x1F6B5), // mountain bicyclist
            Emojicon.fromCodePoint(0x1F6B4), // bicyclist
            Emojicon.fromCodePoint(0x1F3C1), 	// chequered flag
            Emojicon.fromCodePoint(0x1F3C7), // horse racing
            Emojicon.fromCodePoint(0x1F3C6), // trophy
            Emojicon.fromCodePoint(0x1F3BF), 	// ski and ski boot
            Emojicon.fromCodePoint(0x1F3C2), // snowboarder
            Emojicon.fromCodePoint(0x1F3CA), // swimmer
            Emojicon.fromCodePoint(0x1F3C4), // surfer
            Emojicon.fromCodePoint(0x1F3A3), // fishing pole and fish
            Emojicon.fromChar((char) 0x2615), 	// hot beverage
            Emojicon.fromCodePoint(0x1F375), // teacup without handle
            Emojicon.fromCodePoint(0x1F376), // sake bottle and cup
            Emojicon.fromCodePoint(0x1F37C), // baby bottle
            Emojicon.fromCodePoint(0x1F37A), // beer mug
            Emojicon.fromCodePoint(0x1F37B), // clinking beer mugs
            Emojicon.fromCodePoint(0x1F378), // cocktail glass
            Emojicon.fromCodePoint(0x1F379), // tropical drink
            Emojicon.fromCodePoint(0x1F377), // wine glass
            Emojicon.fromCodePoint(0x1F374), // fork and knife
            Emojicon.fromCodePoint(0x1F355), // slice of pizza
            Emojicon.fromCodePoint(0x1F354), // hamburger
            Emojicon.fromCodePoint(0x1F35F), // french fries
            Emojicon.fromCodePoint(0x1F357), // poultry leg
            Emojicon.fromCodePoint(0x1F356), // meat on bone
            Emojicon.fromCodePoint(0x1F35D), // spaghetti
            Emojicon.fromCodePoint(0x1F35B), // curry and rice
            Emojicon.fromCodePoint(0x1F364), // fried shrimp
            Emojicon.fromCodePoint(0x1F371), // bento box
            Emojicon.fromCodePoint(0x1F363), // sushi
            Emojicon.fromCodePoint(0x1F365), // fish cake with swirl design
            Emojicon.fromCodePoint(0x1F359), // rice ball
            Emojicon.fromCodePoint(0x1F358), // rice cracker
            Emojicon.fromCodePoint(0x1F35A), // cooked rice
            Emojicon.fromCodePoint(0x1F35C), // steaming bowl
            Emojicon.fromCodePoint(0x1F372), // pot of food
            Emojicon.fromCodePoint(0x1F362), // oden
            Emojicon.fromCodePoint(0x1F361), // dango
            Emojicon.fromCodePoint(0x1F373), // cooking
            Emojicon.fromCodePoint(0x1F35E), // bread
            Emojicon.fromCodePoint(0x1F369), // doughnut
            Emojicon.fromCodePoint(0x1F36E), // custard
            Emojicon.fromCodePoint(0x1F366), // ice cream
            Emojicon.fromCodePoint(0x1F368), // ice cream
            Emojicon.fromCodePoint(0x1F367), // shaved ice
            Emojicon.fromCodePoint(0x1F382), // birthday cake
            Emojicon.fromCodePoint(0x1F370), // shortcake
            Emojicon.fromCodePoint(0x1F36A), // cookie
            Emojicon.fromCodePoint(0x1F36B), // chocolate bar
            Emojicon.fromCodePoint(0x1F36C), // candy
            Emojicon.fromCodePoint(0x1F36D), // lollipop
            Emojicon.fromCodePoint(0x1F36F), // honey pot
            Emojicon.fromCodePoint(0x1F34E), // red apple
            Emojicon.fromCodePoint(0x1F34F), // green apple
            Emojicon.fromCodePoint(0x1F34A), // tangerine
            Emojicon.fromCodePoint(0x1F34B), // lemon
            Emojicon.fromCodePoint(0x1F352), // cherries
            Emojicon.fromCodePoint(0x1F347), // grapes
            Emojicon.fromCodePoint(0x1F349), // watermelon
            Emojicon.fromCodePoint(0x1F353), // strawberry
            Emojicon.fromCodePoint(0x1F351), // peach
            Emojicon.fromCodePoint(0x1F348), // melon
            Emojicon.fromCodePoint(0x1F34C), // banana
            Emojicon.fromCodePoint(0x1F350), // pear
            Emojicon.fromCodePoint(0x1F34D), // pineapple
            Emojicon.fromCodePoint(0x1F360), // roasted sweet potato
            Emojicon.fromCodePoint(0x1F346), // aubergine
            Emojicon.fromCodePoint(0x1F345), // tomato
            Emojicon.fromCodePoint(0x1F33D), // ear of maize
    };
}
